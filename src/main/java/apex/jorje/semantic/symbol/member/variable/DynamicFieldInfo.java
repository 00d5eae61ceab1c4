/*
 * A field symbol of member type DYNAMIC whose reads and writes come from pluggable VariableEmitter
 * callbacks. It also carries a namespace and two flags that limit where it may be used. Callers
 * start from builder(), set the inherited properties plus the emitters, namespace and flags, and
 * then build. The inherited build logic ends in creator(), which copies these extra values into
 * the instance. Visitors reach it through accept.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.Member;

public class DynamicFieldInfo extends AbstractFieldInfo {
    /**
     * Null when the builder setter was not called; VariableEmitter.NOOP is available when no code
     * should be emitted.
     */
    private final VariableEmitter loadEmitter;
    private final VariableEmitter storeEmitter;
    private final Namespace namespace;

    /**
     * False unless the builder's setter was called, since boolean fields default to false.
     */
    private final boolean isAllowedInVfExpressions;

    private final boolean isAllowedOnlyInNewKeyValueObjectExpression;

    private DynamicFieldInfo(Builder builder) {
        super(builder);
        this.storeEmitter = builder.storeEmitter;
        this.loadEmitter = builder.loadEmitter;
        this.namespace = builder.namespace;
        this.isAllowedInVfExpressions = builder.isAllowedInVfExpressions;
        this.isAllowedOnlyInNewKeyValueObjectExpression = builder.isAllowedOnlyInNewKeyValueObjectExpression;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VariableEmitter getLoadEmitter() {
        return loadEmitter;
    }

    public VariableEmitter getStoreEmitter() {
        return storeEmitter;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        // Double dispatch selects the visitor's DynamicFieldInfo overload.
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.DYNAMIC;
    }

    public boolean isAllowedInVfExpressions() {
        return isAllowedInVfExpressions;
    }

    public boolean isAllowedOnlyInNewKeyValueObjectExpression() {
        return isAllowedOnlyInNewKeyValueObjectExpression;
    }

    public interface VariableEmitter {
        /**
         * Emits nothing; usable for a load or store that needs no code.
         */
        VariableEmitter NOOP = (Emitter e, DynamicFieldInfo f, VariableVisitor.Context c) -> { };

        /**
         * Receives the emitter, the field itself and the visitor context, so one callback can
         * serve several fields.
         */
        void emit(Emitter e, DynamicFieldInfo f, VariableVisitor.Context c);
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, DynamicFieldInfo> {
        private VariableEmitter loadEmitter;
        private VariableEmitter storeEmitter;
        private Namespace namespace;

        private boolean isAllowedInVfExpressions;

        private boolean isAllowedOnlyInNewKeyValueObjectExpression;

        /**
         * Private, so builders come only from DynamicFieldInfo.builder().
         */
        private Builder() {
        }

        /**
         * Invoked by the inherited buildWorker once type, emitType and bytecodeName are settled.
         */
        @Override
        public DynamicFieldInfo creator() {
            return new DynamicFieldInfo(this);
        }

        public Builder setLoadEmitter(VariableEmitter loadEmitter) {
            this.loadEmitter = loadEmitter;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setStoreEmitter(VariableEmitter storeEmitter) {
            this.storeEmitter = storeEmitter;
            return this;
        }

        public Builder isAllowedInVfExpressions(boolean isAllowedInVfExpressions) {
            this.isAllowedInVfExpressions = isAllowedInVfExpressions;
            return this;
        }

        public Builder isAllowedOnlyInNewKeyValueObjectExpression(boolean isAllowedOnlyInNewKeyValueObjectExpression) {
            this.isAllowedOnlyInNewKeyValueObjectExpression = isAllowedOnlyInNewKeyValueObjectExpression;
            return this;
        }
    }
}
