/*
 * Holds fixed invokeSpecial descriptors for a throwable's cause accessors. GET_CAUSE takes nothing
 * and returns THROWABLE, and INIT_CAUSE takes the cause as a THROWABLE and returns a THROWABLE.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.THROWABLE;

public final class ThrowableEmitMethods {
    public static final AsmMethod GET_CAUSE = AsmMethod.builder()
        .invokeSpecial()
        .setDefiningTypeAsBytecodeMethodName(THROWABLE)
        .setFunction("getCause")
        .setSignature(THROWABLE)
        .build();
    public static final AsmMethod INIT_CAUSE = AsmMethod.builder()
        .invokeSpecial()
        .setDefiningTypeAsBytecodeMethodName(THROWABLE)
        .setFunction("initCause")
        .setSignature(THROWABLE, THROWABLE)
        .build();
}
