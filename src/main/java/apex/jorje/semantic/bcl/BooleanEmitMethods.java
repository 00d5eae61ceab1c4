/*
 * Two prebuilt call descriptors on the Boolean type's bytecode name. VALUE_OF is a static call
 * from primitive boolean to Boolean. BOOLEAN_VALUE is a no-argument virtual call returning the
 * primitive.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class BooleanEmitMethods {
    public static final AsmMethod VALUE_OF =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeAsBytecodeName(TypeInfos.BOOLEAN)
                    .setFunction("valueOf")
                    .setSignature(TypeInfos.BOOLEAN, InternalTypeInfos.PRIMITIVE_BOOLEAN)
                    .build();

    /**
     * Being virtual, the Boolean receiver is on the stack rather than in the parameter list, which
     * is why the signature has no parameters.
     */
    public static final AsmMethod BOOLEAN_VALUE =
            AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(TypeInfos.BOOLEAN)
                    .setFunction("booleanValue")
                    .setSignature(InternalTypeInfos.PRIMITIVE_BOOLEAN)
                    .build();
}
