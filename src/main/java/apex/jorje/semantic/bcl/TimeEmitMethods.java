/*
 * Holds fixed static-call descriptors on the TimeMethods class under BCL_PACKAGE. ADD_MILLISECONDS
 * returns a TIME from a TIME and an INTEGER count, and COMPARE_TO returns an INTEGER comparing two
 * TIME values.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfos;

public class TimeEmitMethods {
    public static final AsmMethod ADD_MILLISECONDS = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(PackageNames.BCL_PACKAGE + "TimeMethods")
        .setFunction("addMilliseconds")
        .setSignature(TypeInfos.TIME, TypeInfos.TIME, TypeInfos.INTEGER)
        .build();
    public static final AsmMethod COMPARE_TO = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName(PackageNames.BCL_PACKAGE + "TimeMethods")
        .setFunction("compareTo")
        .setSignature(TypeInfos.INTEGER, TypeInfos.TIME, TypeInfos.TIME)
        .build();
}
