/*
 * Static call descriptors on a fixed helper class for dates: addDays(Date, Integer) returns Date,
 * and compareTo(Date, Date) returns Integer. With a raw owner name, no interface check runs and
 * the opcode stays INVOKESTATIC.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfos;

public class DateEmitMethods {
    public static final AsmMethod ADD_DAYS =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DateMethods")
                    .setFunction("addDays")
                    .setSignature(TypeInfos.DATE, TypeInfos.DATE, TypeInfos.INTEGER)
                    .build();

    public static final AsmMethod COMPARE_TO =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DateMethods")
                    .setFunction("compareTo")
                    .setSignature(TypeInfos.INTEGER, TypeInfos.DATE, TypeInfos.DATE)
                    .build();
}
