/*
 * Builds the method table for the built-in currency type through a lambda passed to
 * Initializers.memoize. It has two static methods, newInstance(Decimal, String) returning Currency
 * and parse(String) returning Decimal. It also has two no-argument instance methods, format and
 * formatAmount, each returning String. Two helpers supply builders with BUILT_IN generation and
 * the currency defining type already set, and they differ only in modifiers.
 */
package apex.jorje.semantic.bcl;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class CurrencyMethods {

    /**
     * A slash-separated JVM internal class name, the form used as an owner in call descriptors.
     */
    public static final String CURRENCY_CLASS_REF = "com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods";

    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type ->
                            MethodTableFactory.newMethodTable(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.CURRENCY)
                                            .setName("newInstance")
                                            .setNamedParameterTypes(
                                                    TypeInfos.DECIMAL, TypeInfos.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("parse")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .setJavaSfdcOnlyAnnotation(
                                                    JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("formatAmount")
                                            .build()));

    /**
     * Returns a new builder on each call, so settings made for one method never carry over to the
     * next.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.CURRENCY)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Same as the static helper except for the ONLY_GLOBAL modifiers, which make these instance
     * methods.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.CURRENCY)
                .setModifiers(ModifierGroups.ONLY_GLOBAL);
    }

    private CurrencyMethods() {}
}
