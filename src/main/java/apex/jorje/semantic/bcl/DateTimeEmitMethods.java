/*
 * Static call descriptors on a fixed helper class for datetimes. They convert a Date into a
 * DateTime, add days, and compare two values. The owner is given as a raw name, so the opcode
 * stays INVOKESTATIC.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfos;

public class DateTimeEmitMethods {
    public static final AsmMethod NEW_INSTANCE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
                    .setFunction("newInstance")
                    .setSignature(TypeInfos.DATE_TIME, TypeInfos.DATE)
                    .build();

    /**
     * The day count is a DOUBLE here, unlike the INTEGER in DateEmitMethods.ADD_DAYS, so a
     * fractional value such as 1.5 can be passed.
     */
    public static final AsmMethod ADD_DAYS =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
                    .setFunction("addDays")
                    .setSignature(TypeInfos.DATE_TIME, TypeInfos.DATE_TIME, TypeInfos.DOUBLE)
                    .build();

    /**
     * Both operands are passed as arguments of a static call, with the first DateTime pushed
     * first, matching parameter order.
     */
    public static final AsmMethod COMPARE_TO =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
                    .setFunction("compareTo")
                    .setSignature(TypeInfos.INTEGER, TypeInfos.DATE_TIME, TypeInfos.DATE_TIME)
                    .build();
}
