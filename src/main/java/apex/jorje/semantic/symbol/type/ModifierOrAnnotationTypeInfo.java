package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A modifier keyword or an annotation, carrying the rules that check where it is used. Its Apex
 * name is how it is written; both names are the same.
 */
public abstract class ModifierOrAnnotationTypeInfo extends AbstractTypeInfo {
    private final Initializer<AnnotationRuleGroup, ModifierOrAnnotationTypeInfo> ruleGroup;

    ModifierOrAnnotationTypeInfo(Builder<?, ?> builder) {
        super(builder);
        this.ruleGroup = builder.ruleGroup;
    }

    /**
     * The rules checking the declarations that carry this modifier or annotation.
     */
    public AnnotationRuleGroup getRuleGroup() {
        return ruleGroup.get(this);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public abstract <T> T accept(ModifierOrAnnotationVisitor<T> visitor);

    public abstract static class Builder<B extends Builder<B, T>, T extends ModifierOrAnnotationTypeInfo>
            extends AbstractTypeInfo.Builder<B, T> {
        private Initializer<AnnotationRuleGroup, ModifierOrAnnotationTypeInfo> ruleGroup = Initializers.ofInstance(AnnotationRuleGroup.EMPTY);

        Builder() {}

        public B setRuleGroup(AnnotationRuleGroup ruleGroup) {
            return setRuleGroup(Initializers.ofInstance(ruleGroup));
        }

        /**
         * A group made on first use from the finished type, for rules that refer to their type.
         */
        @SuppressWarnings("unchecked")
        public B setRuleGroup(Initializer<AnnotationRuleGroup, ModifierOrAnnotationTypeInfo> ruleGroup) {
            this.ruleGroup = Initializers.memoize(ruleGroup);
            return (B) this;
        }
    }
}
