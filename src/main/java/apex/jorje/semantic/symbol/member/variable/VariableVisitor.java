/*
 * Defines the visitor over variable kinds, with one visit method for each kind. It also defines
 * the Context passed alongside, which carries how the current name was reached in a reference
 * chain. The load and store validators implement the visitor and return Boolean. The checks they
 * run read previous, isInitialStore and isLast from Context. Default lets a visitor handle every
 * kind in a single _default method and override only the kinds that need special treatment.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface VariableVisitor<T, C> {

    T visit(LocalInfo info, C context);

    T visit(StandardFieldInfo info, C context);

    T visit(StandardPropertyInfo info, C context);

    T visit(TriggerFieldInfo info, C context);

    T visit(TriggerPropertyInfo info, C context);

    T visit(SObjectFieldInfo info, C context);

    T visit(DynamicFieldInfo info, C context);

    /**
     * Mutable per-reference state; only loc is fixed, and callers set the other fields while
     * walking a reference.
     */
    class Context {
        /**
         * A null Void that lets visitors whose context type is Void be called with no context
         * object.
         */
        public static final Void NONE = null;

        public final Location loc;
        /**
         * Starts at NONE, meaning unqualified; validateContext compares it with the field's static
         * modifier.
         */
        public IdentifierContext previous;
        /**
         * When true, validateFinalField lets a final field be assigned wherever it is.
         */
        public boolean isInitialStore;
        public boolean emitLast;
        // True when the variable is the last element of the reference chain
        public boolean isLast;
        public ReferenceType referenceType;
        public TypeInfo firstSObjectTypeInfo;
        // the current name expression is inside an sobject construction expression
        @SfdcCalled public boolean isSObjectConstruction;
        public boolean hasSObjectPrimaryKeyInit;
        public boolean shouldPeelSObject;
        public boolean shouldPeelWithSafeNavigation;
        public Expression definingExpression;

        public Context(Location loc) {
            this.loc = loc;
            this.previous = IdentifierContext.NONE;
        }

        /**
         * Falls back to Locations.NONE, so errors reported with this context carry no source
         * position.
         */
        public Context() {
            this(Locations.NONE);
        }
    }

    /**
     * Each visit forwards to _default, so a subclass overrides just the kinds it treats
     * differently.
     */
    abstract class Default<T, C> implements VariableVisitor<T, C> {

        /**
         * Receives every variable kind the subclass does not override, typed as the common
         * Variable.
         */
        protected abstract T _default(Variable info, C context);

        @Override
        public T visit(LocalInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardFieldInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardPropertyInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerFieldInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerPropertyInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectFieldInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(DynamicFieldInfo info, C context) {
            return _default(info, context);
        }
    }
}
