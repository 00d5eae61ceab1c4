/*
 * Static call descriptors on a fixed helper class for Id values. compareTo takes two Ids plus a
 * Boolean and returns Integer, and valueOfNullOk turns an Object into an Id.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfos;

public class IdEmitMethods {
    /**
     * invokeStatic comes after the owner here, but because setDefiningTypeName runs no interface
     * check, the result matches the other files.
     */
    public static final AsmMethod COMPARE_TO =
            AsmMethod.builder()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/IdMethods")
                    .setFunction("compareTo")
                    .setSignature(
                            TypeInfos.INTEGER, TypeInfos.ID, TypeInfos.ID, TypeInfos.BOOLEAN)
                    .invokeStatic()
                    .build();

    public static final AsmMethod VALUE_OF_NULL_OK =
            AsmMethod.builder()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/IdMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.ID, TypeInfos.OBJECT)
                    .invokeStatic()
                    .build();
}
