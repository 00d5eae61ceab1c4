package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in a class, interface or enum (an enum value is a static field of the enum).
 */
public class StandardFieldInfo extends AbstractFieldInfo {

    private StandardFieldInfo(Builder builder) {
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

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardFieldInfo> {
        private Builder() {}

        @Override
        protected StandardFieldInfo creator() {
            return new StandardFieldInfo(this);
        }
    }
}
