/*
 * Supplies the method table for flow-interview types through a lambda passed to
 * Initializers.memoize. The table holds one built-in instance method, start, with no parameters
 * and a void return. It is marked global virtual and defined on the type handed to the lambda.
 */
package apex.jorje.semantic.bcl;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class FlowInterviewMethods {

    private FlowInterviewMethods() {}

    /**
     * Returns a new Initializer on each call rather than one shared field as CurrencyMethods does,
     * so callers that need a single instance must keep the one they get.
     */
    public static Initializer<MethodTable, TypeInfo> methods() {
        return Initializers.memoize(
                type ->
                        MethodTableFactory.newMethodTable(
                                getInstanceBuilder(type)
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("start")
                                        .build()));
    }

    /**
     * Unlike the Currency helpers, the defining type is a parameter, so each requesting type gets
     * start defined on itself.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder(
            TypeInfo definingType) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(definingType)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL);
    }
}
