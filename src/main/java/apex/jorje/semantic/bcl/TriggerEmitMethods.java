/*
 * Builds static-call descriptors on the trigger context type for generated trigger code.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;

import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;

public final class TriggerEmitMethods {
    private static final String TRIGGER_CLASS_REF = "com/salesforce/api/TriggerContext";

    public static final AsmMethod GET_TRIGGER_INSTANCE = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(TRIGGER_CLASS_REF)
        .setFunction("getTriggerInstance")
        .setSignature(OBJECT)
        .build();

    /**
     * Builds a no-argument static call whose function name is the given name verbatim and whose
     * return type is returnType. Nothing here checks that a method of that name exists.
     */
    public static AsmMethod variable(String name, TypeInfo returnType) {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeName(TRIGGER_CLASS_REF)
            .setFunction(name)
            .setSignature(returnType)
            .build();
    }
}
