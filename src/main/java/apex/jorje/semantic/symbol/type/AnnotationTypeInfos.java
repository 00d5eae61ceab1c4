/*
 * Declares the compiler's annotations as shared constants. Each one has the same Apex and bytecode
 * name, which is the text given to create. Annotations that restrict where they may appear also
 * get a rule group. That group is built from a function of the annotation type, so the rule is not
 * created while these constants are being initialized.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationContextRule;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.FutureContextRule;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.NamespaceAccessiblePropertyContextRule;
import apex.jorje.semantic.ast.modifier.rule.NamespaceGuardContextRule;
import apex.jorje.semantic.ast.modifier.rule.RestResourceContextRule;
import apex.jorje.semantic.ast.modifier.rule.SfdcOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;

import java.util.function.Function;

/**
 * The annotations the compiler knows, named as written after the at sign. TypeInfoTables reads
 * these fields by reflection and finds them by name ignoring case.
 */
public final class AnnotationTypeInfos {
    public static final StandardAnnotationTypeInfo ALLOW_CERTIFIED_APEX = create("AllowCertifiedApex");
    public static final StandardAnnotationTypeInfo DEPRECATED = create("Deprecated");
    /**
     * Uses the rule that FutureContextRule.get() returns, not a new one, no matter which
     * annotation type is passed.
     */
    public static final StandardAnnotationTypeInfo FUTURE = create("Future", type -> FutureContextRule.get());
    /**
     * Unlike the shared rules, each HTTP method annotation gets its own HttpRequestContextRule,
     * constructed with that annotation's type.
     */
    public static final StandardAnnotationTypeInfo HTTP_DELETE = create("HttpDelete", HttpRequestContextRule::new);
    public static final StandardAnnotationTypeInfo HTTP_GET = create("HttpGet", HttpRequestContextRule::new);
    public static final StandardAnnotationTypeInfo HTTP_PATCH = create("HttpPatch", HttpRequestContextRule::new);
    public static final StandardAnnotationTypeInfo HTTP_POST = create("HttpPost", HttpRequestContextRule::new);
    public static final StandardAnnotationTypeInfo HTTP_PUT = create("HttpPut", HttpRequestContextRule::new);
    public static final StandardAnnotationTypeInfo INVOCABLE_METHOD = create("InvocableMethod", type -> InvocableContextRule.get());
    public static final StandardAnnotationTypeInfo INVOCABLE_VARIABLE = create("InvocableVariable", type -> InvocableContextRule.get());
    public static final StandardAnnotationTypeInfo IS_TEST = create("IsTest", type -> TestContextRule.get());
    public static final StandardAnnotationTypeInfo NAMESPACE_ACCESSIBLE = create("NamespaceAccessible", type -> NamespaceAccessiblePropertyContextRule.get());
    public static final StandardAnnotationTypeInfo NAMESPACE_GUARD = create("NamespaceGuard", type -> NamespaceGuardContextRule.get());
    /**
     * Built with no rule group, like every constant made by the single-argument create.
     */
    public static final StandardAnnotationTypeInfo PRIVATE_API = create("PrivateApi");
    public static final StandardAnnotationTypeInfo REST_RESOURCE = create("RestResource", type -> RestResourceContextRule.get());
    public static final StandardAnnotationTypeInfo SFDC_ONLY = create("SfdcOnly", type -> SfdcOnlyContextRule.get());
    public static final StandardAnnotationTypeInfo TEST_SETUP = create("TestSetup");
    /** Lets test code see a member or inner type its access modifier hides. */
    public static final StandardAnnotationTypeInfo TEST_VISIBLE = create("TestVisible");
    public static final StandardAnnotationTypeInfo VISIBLE_API_VERSION = create("VisibleApiVersion");

    private AnnotationTypeInfos() {}

    /**
     * No rule group is set, so only the names are defined.
     */
    private static StandardAnnotationTypeInfo create(String name) {
        return StandardAnnotationTypeInfo.builder().setApexBytecodeName(name).build();
    }

    /**
     * The rule is made when first needed: rules refer to these constants.
     */
    private static StandardAnnotationTypeInfo create(String name, Function<ModifierOrAnnotationTypeInfo, AnnotationContextRule> rule) {
        // The outer lambda runs only when the builder or type asks for the rule group, and only
        // then is rule applied to the annotation type.
        return StandardAnnotationTypeInfo.builder()
                .setApexBytecodeName(name)
                .setRuleGroup(type -> AnnotationRuleGroup.of(rule.apply(type)))
                .build();
    }
}
