/*
 * Holds the rules as an immutable copy made in of, so later changes to the passed array have no
 * effect. Each validate overload hands the same context to every rule in list order.
 */
package apex.jorje.semantic.ast.modifier.rule;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The rules of one modifier or annotation type, run in order on each declaration that carries it.
 */
public final class AnnotationRuleGroup {
    /**
     * Has no rules, so each validate call on it does nothing.
     */
    public static final AnnotationRuleGroup EMPTY = of();

    private final List<AnnotationContextRule> rules;

    private AnnotationRuleGroup(List<AnnotationContextRule> rules) {
        this.rules = rules;
    }

    public static AnnotationRuleGroup of(AnnotationContextRule... rules) {
        return new AnnotationRuleGroup(ImmutableList.copyOf(rules));
    }

    public void validate(MethodContext context) {
        rules.forEach(rule -> rule.validate(context));
    }

    public void validate(FieldContext context) {
        rules.forEach(rule -> rule.validate(context));
    }

    public void validate(TypeContext context) {
        rules.forEach(rule -> rule.validate(context));
    }
}
