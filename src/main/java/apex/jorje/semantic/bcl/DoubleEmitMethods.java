package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class DoubleEmitMethods {
    /**
     * Static call that boxes a primitive double into TypeInfos.DOUBLE.
     */
    public static final AsmMethod VALUE_OF =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeAsBytecodeName(TypeInfos.DOUBLE)
                    .setFunction("valueOf")
                    .setSignature(TypeInfos.DOUBLE, InternalTypeInfos.PRIMITIVE_DOUBLE)
                    .build();

    /**
     * Virtual call with the boxed value as receiver; it returns the primitive double.
     */
    public static final AsmMethod DOUBLE_VALUE =
            AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(TypeInfos.DOUBLE)
                    .setFunction("doubleValue")
                    .setSignature(InternalTypeInfos.PRIMITIVE_DOUBLE)
                    .build();

    /**
     * Static runtime call widening a boxed Integer to a Double; null stays null.
     */
    public static final AsmMethod VALUE_OF_NULL_OK_INTEGER =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName(PackageNames.BCL_PACKAGE + "DoubleMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.DOUBLE, TypeInfos.INTEGER)
                    .build();

    /**
     * Static runtime call widening a boxed Long to a Double; null stays null.
     */
    public static final AsmMethod VALUE_OF_NULL_OK_LONG =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName(PackageNames.BCL_PACKAGE + "DoubleMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.DOUBLE, TypeInfos.LONG)
                    .build();
}
