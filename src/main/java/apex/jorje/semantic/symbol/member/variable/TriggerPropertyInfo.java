/*
 * A concrete trigger property whose builder's creator passes itself to the constructor. accept
 * hands the visitor this typed as TriggerPropertyInfo, selecting the matching visit overload.
 */
package apex.jorje.semantic.symbol.member.variable;

/**
 * A property declared in a trigger.
 */
public class TriggerPropertyInfo extends AbstractPropertyInfo {
    private TriggerPropertyInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractPropertyInfo.Builder<Builder, TriggerPropertyInfo> {
        /**
         * Private, so builders come only from builder().
         */
        private Builder() {}

        @Override
        protected TriggerPropertyInfo creator() {
            return new TriggerPropertyInfo(this);
        }
    }
}
