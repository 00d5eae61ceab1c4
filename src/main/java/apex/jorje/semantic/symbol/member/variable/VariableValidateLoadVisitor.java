/*
 * Checks that a variable may be read where it is referenced, with one visit method for each kind
 * of variable. Each visit chains VariableValidator checks with &&, so the first failing check
 * records its error on the node and the later checks are skipped. The result is true only when
 * every check in that chain passes. create builds one validator, bound to the resolver, scope and
 * node and fixed to the CALLER_READ check type, and every visit reuses it.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;

/** Validate all fields are R accessible for all qualifiers */
public class VariableValidateLoadVisitor implements VariableVisitor<Boolean, VariableVisitor.Context> {
    /**
     * Shared by all visit methods; holds the resolver, scope, node and read check type given to
     * create.
     */
    private final VariableValidator validator;

    private VariableValidateLoadVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    /**
     * The constructor is private, so this is the only way in; it fixes the check type to
     * CALLER_READ so visibility is judged for reading.
     */
    public static VariableValidateLoadVisitor create(
            SymbolResolver symbols,
            ValidationScope scope,
            AstNode node) {
        return new VariableValidateLoadVisitor(
                new VariableValidator(
                        symbols,
                        scope,
                        node,
                        Visibility.CheckType.CALLER_READ));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info, context);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // Order matters: visibility is reported before a forward reference, and the
        // static/instance qualifier check runs last, so at most one of these errors is recorded
        // per reference.
        return validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        // Trigger members run no validateContext, so no static/instance qualifier error is raised
        // for them.
        return validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        // SObject fields skip visibility; a non-foreign-key field must be the last element of the
        // chain, so in a.Name.x the step through Name fails before the context check.
        return validator.validateNonFkReference(info, context)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        // A dynamic field with no load emitter, or one usable only in a new key-value object
        // expression, is reported through illegalLoad and none of the other checks run.
        if (info.getLoadEmitter() == null || info.isAllowedOnlyInNewKeyValueObjectExpression()) {
            validator.illegalLoad(info, context);
            return false;
        }
        return validator.validateVisibility(info, context)
                && validator.validateContext(info, context);
    }
}
