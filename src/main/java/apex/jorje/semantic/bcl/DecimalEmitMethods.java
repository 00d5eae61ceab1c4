/*
 * Static call descriptors on one fixed helper class for decimal values. They cover conversions
 * into Decimal from LONG, DOUBLE, INTEGER and STRING, and conversions back out to INTEGER, LONG
 * and DOUBLE. They also cover two-operand arithmetic, negation and comparison. Each descriptor
 * uses setDefiningTypeName, so no interface check runs and every opcode is INVOKESTATIC. The owner
 * string is repeated in each field, so a rename must change all of them.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfos;

public class DecimalEmitMethods {
    /**
     * VALUE_OF_NULL_OK_DOUBLE and VALUE_OF_NULL_OK use the same function. The three differ only by
     * parameter type (LONG, DOUBLE, INTEGER), which decides the overload called.
     */
    public static final AsmMethod VALUE_OF_NULL_OK_LONG =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.LONG)
                    .build();

    /**
     * Same parameter and return types as VALUE_OF_NULL_OK_DOUBLE, but a different function name,
     * so the two bind to different helper methods.
     */
    public static final AsmMethod VALUE_OF_DOUBLE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("valueOf")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DOUBLE)
                    .build();

    public static final AsmMethod VALUE_OF_NULL_OK_DOUBLE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DOUBLE)
                    .build();

    /**
     * The only conversion here that starts from a STRING argument.
     */
    public static final AsmMethod VALUE_OF_BYTECODE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("valueOfBytecode")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.STRING)
                    .build();

    /**
     * The Decimal is passed as the sole argument of a static call, not as a receiver, so the
     * emitted code pushes the value and then invokes the helper.
     */
    public static final AsmMethod INT_VALUE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("intValue")
                    .setSignature(TypeInfos.INTEGER, TypeInfos.DECIMAL)
                    .build();

    /**
     * Same shape as INT_VALUE but yields LONG.
     */
    public static final AsmMethod LONG_VALUE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("longValue")
                    .setSignature(TypeInfos.LONG, TypeInfos.DECIMAL)
                    .build();

    /**
     * Same shape as INT_VALUE but yields DOUBLE.
     */
    public static final AsmMethod DOUBLE_VALUE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("doubleValue")
                    .setSignature(TypeInfos.DOUBLE, TypeInfos.DECIMAL)
                    .build();

    /**
     * Both Decimal operands are parameters. The JVM takes them from the stack in declared order,
     * so the first operand must be pushed first.
     */
    public static final AsmMethod ADD =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("add")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                    .build();

    /**
     * Unlike ADD, the operand order changes the result, so swapping the pushes changes the value
     * computed.
     */
    public static final AsmMethod SUBTRACT =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("subtract")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                    .build();

    public static final AsmMethod MULTIPLY =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("multiply")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                    .build();

    /**
     * Operand order matters here as in SUBTRACT.
     */
    public static final AsmMethod DIVIDE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("divide")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                    .build();

    /**
     * The only arithmetic entry with a single operand.
     */
    public static final AsmMethod NEGATE =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("negate")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                    .build();

    /**
     * Returns INTEGER rather than a primitive, matching the compareTo descriptors for Date,
     * DateTime and Id.
     */
    public static final AsmMethod COMPARE_TO =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("compareTo")
                    .setSignature(TypeInfos.INTEGER, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                    .build();

    /**
     * The INTEGER overload of valueOfNullOk. It shares its name with the LONG and DOUBLE entries,
     * and its parameter type selects the helper method.
     */
    public static final AsmMethod VALUE_OF_NULL_OK =
            AsmMethod.builder()
                    .invokeStatic()
                    .setDefiningTypeName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setFunction("valueOfNullOk")
                    .setSignature(TypeInfos.DECIMAL, TypeInfos.INTEGER)
                    .build();
}
