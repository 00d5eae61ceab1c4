/*
 * Supplies the method table for iterator types through one shared initializer, which builds two
 * global built-in methods defined on the given type and hands them to MethodTableFactory.
 */
package apex.jorje.semantic.bcl;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * The methods of System.ListIterator&lt;T&gt;: hasNext() and next(), which returns a T.
 */
public final class ListIteratorMethods {
    /**
     * next is declared with ArgumentTypeInfos.T as its return type instead of a concrete type,
     * while hasNext returns the boxed BOOLEAN type.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type -> MethodTableFactory.newMethodTable(
                    StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setGenerated(Generated.BUILT_IN)
                            .setModifiers(ModifierGroups.ONLY_GLOBAL)
                            .setName("hasNext")
                            .setReturnType(TypeInfos.BOOLEAN)
                            .build(),
                    StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setGenerated(Generated.BUILT_IN)
                            .setModifiers(ModifierGroups.ONLY_GLOBAL)
                            .setName("next")
                            .setReturnType(ArgumentTypeInfos.T)
                            .build()));

    /**
     * The class only holds METHODS, so it is never instantiated.
     */
    private ListIteratorMethods() {}
}
