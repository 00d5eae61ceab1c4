package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field of an SObject: a plain value, a relationship to another SObject, or a value computed by
 * an aggregate query.
 */
public class SObjectFieldInfo extends AbstractFieldInfo {
    private final Category category;

    private SObjectFieldInfo(Builder builder) {
        super(builder);
        this.category = builder.category;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Checks this field may be written, reporting through the validator; false stops validation.
     */
    boolean validateStore(VariableValidator validator, VariableVisitor.Context context) {
        if (category == Category.AGGREGATE) {
            validator.illegalStore(this, context);
            return false;
        }
        return true;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    public enum Category {
        REGULAR,
        /** A relationship field, through which the related SObject's fields are reached. */
        FOREIGN_KEY,
        /** A value of an aggregate query result. */
        AGGREGATE
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, SObjectFieldInfo> {
        private Category category = Category.REGULAR;

        private Builder() {}

        public Builder setCategory(Category category) {
            this.category = category;
            return this;
        }

        @Override
        protected SObjectFieldInfo creator() {
            return new SObjectFieldInfo(this);
        }
    }
}
