/*
 * Computes how deeply type arguments nest, recursing into generic arguments, so
 * GenericTypeInfoFactory can reject instances deeper than GenericTypeInfo.MAX_SIZE.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

/**
 * How deeply type arguments nest: List&lt;String&gt; has depth 1, Map&lt;Id, List&lt;String&gt;&gt;
 * depth 2.
 */
public final class GenericTypeInfoDepthCalculator {
    private GenericTypeInfoDepthCalculator() {}

    public static int calculate(GenericTypeInfo type) {
        int deepest = 0;
        for (TypeInfo argument : type.getTypeArguments()) {
            if (GenericTypeInfoUtil.isGenericType(argument)) {
                deepest = Math.max(deepest, calculate(GenericTypeInfoUtil.asGenericType(argument)));
            }
        }
        // Non-generic arguments add nothing, so Map<Id, List<String>> gives max(0, 1) + 1 = 2.
        return deepest + 1;
    }
}
