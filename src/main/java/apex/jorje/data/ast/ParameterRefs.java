package apex.jorje.data.ast;

/**
 * Tells apart the parameters the parser read whole from those it could only partly read.
 */
public final class ParameterRefs {
    private ParameterRefs() {
    }

    /**
     * A parameter is valid when it has a name, so that a variable can be declared for it; a
     * missing type is left to its users, which resolve it to an unresolved type.
     */
    public static boolean isValidParameterRef(ParameterRef parameter) {
        return parameter != null && parameter.getName() != null;
    }

    public static boolean isInvalidParameterRef(ParameterRef parameter) {
        return !isValidParameterRef(parameter);
    }
}
