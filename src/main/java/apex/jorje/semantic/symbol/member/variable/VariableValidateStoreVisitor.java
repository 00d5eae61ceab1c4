/*
 * Checks that a variable may be written where it is referenced, with one visit method for each
 * kind of variable, and returns true only if every check passes. Each visit chains
 * VariableValidator checks with &&, so the first failure stops the chain, and for fields and
 * properties a final-member check leads it. The validator is created once with the CALLER_WRITE
 * check type and shared by all visits. Beyond the shared checks, this class rejects stores to
 * fields of enum types and to static SObject fields. It also rejects dynamic fields that have no
 * store emitter.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;

/** Validate all fields are W accessible for all qualifiers */
public class VariableValidateStoreVisitor implements VariableVisitor<Boolean, VariableVisitor.Context> {
    /**
     * Built by create with the CALLER_WRITE check type; every visit uses it for checks and error
     * reporting.
     */
    private final VariableValidator validator;

    private VariableValidateStoreVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    /**
     * Same wiring as the load visitor, but visibility is judged for writing, so write access rules
     * apply.
     */
    public static VariableValidateStoreVisitor create(
            SymbolResolver symbols,
            ValidationScope scope,
            AstNode node) {
        return new VariableValidateStoreVisitor(
                new VariableValidator(
                        symbols,
                        scope,
                        node,
                        Visibility.CheckType.CALLER_WRITE));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info, context);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The final-field check comes first, so assigning a final field outside its allowed places
        // is reported instead of a visibility error; the enum check is reached only if all others
        // pass.
        return validator.validateFinalField(info, context)
                && validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context)
                && validator.validateContext(info, context)
                && validateEnumStore(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        // Properties go through validateFinalProperty, which lets accessors and the trigger invoke
        // method store without the final check.
        return validator.validateFinalProperty(info, context)
                && validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        // Trigger fields skip validateContext, as in the load visitor.
        return validator.validateFinalField(info, context)
                && validator.validateVisibility(info, context)
                && validator.validateForwardReference(info, context);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        // Inside the synthetic trigger invoke() the visibility check is skipped
        return validator.validateFinalProperty(info, context)
                && (MethodUtil.isTriggerInvoke(validator.getScope().getMethod())
                        || validator.validateVisibility(info, context))
                && validator.validateForwardReference(info, context);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        // The field's own store check runs first; if it returns false, this visit returns false
        // without calling illegalStore.
        if (!info.validateStore(validator, context)) {
            return false;
        }
        // Static SObject fields cannot be stored to at all and are reported as an illegal store.
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            validator.illegalStore(info, context);
            return false;
        }
        return validator.validateNonFkReference(info, context)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        // A dynamic field with no store emitter, or one allowed only in a new key-value object
        // expression, cannot be written.
        if (info.getStoreEmitter() == null || info.isAllowedOnlyInNewKeyValueObjectExpression()) {
            validator.illegalStore(info, context);
            return false;
        }
        return validator.validateVisibility(info, context)
                && validator.validateContext(info, context);
    }

    /**
     * Any store to a field whose defining type is an enum is rejected, whatever its modifiers or
     * location.
     */
    private boolean validateEnumStore(StandardFieldInfo info, Context context) {
        if (info.getDefiningType().getUnitType() == UnitType.ENUM) {
            validator.illegalStore(info, context);
            return false;
        }
        return true;
    }
}
