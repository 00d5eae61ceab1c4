package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class LongEmitMethods {
    /**
     * Static call that boxes a primitive long into TypeInfos.LONG.
     */
    public static final AsmMethod VALUE_OF =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeAsBytecodeName(TypeInfos.LONG)
                    .setFunction("valueOf")
                    .setSignature(TypeInfos.LONG, InternalTypeInfos.PRIMITIVE_LONG)
                    .build();

    /**
     * Virtual call with the boxed value as receiver; it returns the primitive long.
     */
    public static final AsmMethod LONG_VALUE =
            AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(TypeInfos.LONG)
                    .setFunction("longValue")
                    .setSignature(InternalTypeInfos.PRIMITIVE_LONG)
                    .build();

    /**
     * Static runtime call widening a boxed Integer to a Long; null stays null.
     */
    public static final AsmMethod VALUE_OF_NULL_OK_INTEGER =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName(PackageNames.BCL_PACKAGE + "LongMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.LONG, TypeInfos.INTEGER)
                    .build();
}
