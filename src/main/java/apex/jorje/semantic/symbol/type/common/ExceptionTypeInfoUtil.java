package apex.jorje.semantic.symbol.type.common;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Whether a type is an exception: Exception itself or a type whose super type chain reaches it.
 */
public final class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {}

    public static boolean isException(TypeInfo type) {
        for (TypeInfo current = type; current != null; current = current.parents().superType()) {
            if (TypeInfoEquivalence.isEquivalent(current, TypeInfos.EXCEPTION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether type, as referenced from referencingType, is an exception.
     */
    public static boolean isException(TypeInfo referencingType, TypeInfo type) {
        return type != null && isException(type);
    }

    /**
     * Whether the type being emitted is an exception.
     */
    public static boolean isException(Emitter emitter) {
        return isException(emitter.getTypeStack().peek().getType());
    }

    /**
     * Whether a catch block naming typeRef catches exceptions of type: it names a type, and that
     * type is an exception.
     */
    public static boolean canExceptionBeCaught(TypeInfo type, TypeRef typeRef) {
        return typeRef != null && isException(type);
    }
}
