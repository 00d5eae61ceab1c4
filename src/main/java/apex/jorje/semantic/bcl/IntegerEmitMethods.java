/*
 * Prebuilt descriptors on the Integer type's bytecode name: a static valueOf from primitive int to
 * Integer, and a virtual intValue back to the primitive.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class IntegerEmitMethods {
    public static final AsmMethod VALUE_OF =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeAsBytecodeName(TypeInfos.INTEGER)
                    .setFunction("valueOf")
                    .setSignature(TypeInfos.INTEGER, InternalTypeInfos.PRIMITIVE_INTEGER)
                    .build();

    /**
     * The receiver is the Integer on the stack, so the signature lists only the primitive return
     * type.
     */
    public static final AsmMethod INT_VALUE =
            AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(TypeInfos.INTEGER)
                    .setFunction("intValue")
                    .setSignature(InternalTypeInfos.PRIMITIVE_INTEGER)
                    .build();
}
