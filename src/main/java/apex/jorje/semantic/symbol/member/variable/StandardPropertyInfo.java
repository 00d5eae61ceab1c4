package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property: a variable read and written through its getter and setter methods.
 */
public class StandardPropertyInfo extends AbstractFieldInfo {
    private final PropertyDescriptor property;

    private StandardPropertyInfo(Builder builder) {
        super(builder);
        this.property = builder.property;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The getter and setter.
     */
    public PropertyDescriptor getProperty() {
        return property;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardPropertyInfo> {
        private PropertyDescriptor property;

        private Builder() {}

        public Builder setProperty(PropertyDescriptor property) {
            this.property = property;
            return this;
        }

        @Override
        protected StandardPropertyInfo creator() {
            return new StandardPropertyInfo(this);
        }
    }
}
