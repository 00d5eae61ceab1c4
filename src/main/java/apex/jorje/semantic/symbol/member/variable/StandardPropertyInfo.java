/*
 * A concrete property whose builder's creator passes itself to the constructor. accept hands the
 * visitor this typed as StandardPropertyInfo, so the most specific visit overload is chosen.
 */
package apex.jorje.semantic.symbol.member.variable;

/**
 * A property declared in a class, interface or anonymous block.
 */
public class StandardPropertyInfo extends AbstractPropertyInfo {
    private StandardPropertyInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractPropertyInfo.Builder<Builder, StandardPropertyInfo> {
        /**
         * Private, so builders come only from builder().
         */
        private Builder() {}

        @Override
        protected StandardPropertyInfo creator() {
            return new StandardPropertyInfo(this);
        }
    }
}
