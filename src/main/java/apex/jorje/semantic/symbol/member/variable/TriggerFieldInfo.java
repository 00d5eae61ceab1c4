package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in a trigger; trigger fields are static and checked without a static or
 * instance context.
 */
public class TriggerFieldInfo extends AbstractFieldInfo {

    private TriggerFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerFieldInfo> {
        private Builder() {}

        @Override
        protected TriggerFieldInfo creator() {
            return new TriggerFieldInfo(this);
        }
    }
}
