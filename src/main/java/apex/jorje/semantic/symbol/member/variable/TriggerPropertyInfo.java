package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property declared in a trigger, read and written through its getter and setter methods.
 */
public class TriggerPropertyInfo extends AbstractFieldInfo {
    private final PropertyDescriptor property;

    private TriggerPropertyInfo(Builder builder) {
        super(builder);
        this.property = builder.property;
    }

    public static Builder builder() {
        return new Builder();
    }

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

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerPropertyInfo> {
        private PropertyDescriptor property;

        private Builder() {}

        public Builder setProperty(PropertyDescriptor property) {
            this.property = property;
            return this;
        }

        @Override
        protected TriggerPropertyInfo creator() {
            return new TriggerPropertyInfo(this);
        }
    }
}
