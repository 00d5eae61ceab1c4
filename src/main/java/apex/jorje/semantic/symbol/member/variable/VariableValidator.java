/*
 * Holds the shared checks for reading and writing variables, bound to one resolver, validation
 * scope, AST node and visibility check type. The load and store visitors pick which checks to run
 * for each variable kind and chain them. Every boolean check returns true when the variable
 * passes. When a check fails, it first marks the node invalid in the scope's errors with a
 * localized message and then returns false. illegalStore and illegalLoad only record an error, and
 * the caller returns false itself.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor.Context;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.VariableVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

/**
 * Validation of variable loads and stores. The exact set of validations used
 * are dependent on the visiting variable.
 */
@SfdcCalled
public class VariableValidator {
    /**
     * Supplies the access evaluator, the static-context flag and the field table used for
     * forward-reference lookups.
     */
    private final SymbolResolver symbols;
    /**
     * Source of the current method, the test-method flag, whether code is outside any method, and
     * the error sink.
     */
    private final ValidationScope scope;
    /**
     * The node every error is attached to; its defining type picks the trigger and anonymous rules
     * for final fields.
     */
    private final AstNode node;

    /**
     * CALLER_READ or CALLER_WRITE, passed unchanged to the visibility calculation.
     */
    private final Visibility.CheckType checkType;

    /**
     * Package-private; created only through the visitors' create factories in this package.
     */
    VariableValidator(
            SymbolResolver symbols,
            ValidationScope scope,
            AstNode node,
            Visibility.CheckType checkType) {
        this.symbols = symbols;
        this.scope = scope;
        this.node = node;
        this.checkType = checkType;
    }

    @SfdcCalled
    public SymbolResolver getSymbols() {
        return symbols;
    }

    @SfdcCalled
    public ValidationScope getScope() {
        return scope;
    }

    @SfdcCalled
    public AstNode getNode() {
        return node;
    }

    /**
     * Asks VariableVisibility for an error message, taking into account whether the reference sits
     * in a test method; an empty result means the access is visible.
     */
    boolean validateVisibility(Variable variable, Context context) {
        final Optional<String> error =
                VariableVisibility.calculateVisibilityError(
                        symbols.getAccessEvaluator(),
                        node,
                        variable,
                        checkType,
                        Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
                        context);
        if (error.isPresent()) {
            // This overload records the error without the context location, unlike the other
            // checks.
            scope.getErrors().markInvalid(node, error.get());
            return false;
        }
        return true;
    }

    /**
     * Catches three mismatches between the field's static modifier and how it was qualified.
     */
    boolean validateContext(FieldInfo field, Context context) {
        // Case 1: an unqualified instance field (previous NONE) used while the resolver is in a
        // static context, e.g. referring to count inside a static method.
        if (symbols.staticContext().get()
                && !field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.NONE) {
            scope.getErrors()
                    .markInvalid(
                            node,
                            context.loc,
                            I18nSupport.getLabel(
                                    "invalid.non.static.variable.context",
                                    field.getName(),
                                    field.getDefiningType()));
            return false;
        } else if (!field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.STATIC) {
            scope.getErrors()
                    .markInvalid(
                            node,
                            context.loc,
                            I18nSupport.getLabel(
                                    "invalid.non.static.variable.context",
                                    field.getName(),
                                    field.getDefiningType()));
            return false;
        } else if (field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.OBJECT) {
            scope.getErrors()
                    .markInvalid(
                            node,
                            context.loc,
                            I18nSupport.getLabel(
                                    "invalid.static.variable.context",
                                    field.getName(),
                                    field.getDefiningType()));
            return false;
        }
        return true;
    }

    boolean validateForwardReference(FieldInfo field, Context context) {
        // The field table decides, from the node's type, the current method and the context,
        // whether the field is used before it is declared.
        if (symbols.fields()
                .isIllegalForwardReference(node.getDefiningType(), scope.getMethod(), field, context)) {
            scope.getErrors()
                    .markInvalid(
                            node,
                            context.loc,
                            I18nSupport.getLabel("illegal.forward.reference", field.getName()));
            return false;
        }
        return true;
    }

    boolean validateFinalField(FieldInfo info, Context context) {
        // Fields that are not final pass at once; every rule below applies only to final fields.
        if (!info.getModifiers().has(ModifierTypeInfos.FINAL)) {
            return true;
        }

        // May be consulted only after !scope.isOutsideMethod() has been evaluated as true, because
        // && short-circuits; outside a method it is never dereferenced.
        final MethodInfo method = scope.getMethod();
        // Each branch allows the initial store and stores made outside any method; they differ
        // only in which method may also assign.
        final boolean illegalStore;
        // In a trigger, the trigger invoke method may assign a final field; in an anonymous block,
        // the anonymous execute method may.
        if (node.getDefiningType().getUnitType() == UnitType.TRIGGER) {
            illegalStore =
                    !context.isInitialStore
                            && !scope.isOutsideMethod()
                            && !MethodUtil.isTriggerInvoke(method);
        } else if (node.getDefiningType().getUnitType() == UnitType.ANONYMOUS) {
            illegalStore =
                    !context.isInitialStore
                            && !scope.isOutsideMethod()
                            && !MethodUtil.isAnonymousExecute(method);
        } else if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            illegalStore =
                    !context.isInitialStore
                            && !scope.isOutsideMethod()
                            && !method.isStaticInitialization();
        } else {
            // Non-static final fields may be assigned outside methods, in initialization
            // or in a constructor.
            illegalStore =
                    !context.isInitialStore
                            && !scope.isOutsideMethod()
                            && !method.isStaticInitialization()
                            && !method.isConstructor();
        }
        if (illegalStore) {
            scope.getErrors()
                    .markInvalid(
                            node,
                            context.loc,
                            I18nSupport.getLabel("invalid.final.field.assignment", info.getName()));
            return false;
        }
        return true;
    }

    /**
     * Stores from any property accessor or from the trigger invoke method skip final checking
     * entirely.
     */
    boolean validateFinalProperty(FieldInfo info, Context context) {
        final boolean isAccessorOrTriggerInvoke =
                !scope.isOutsideMethod()
                        && (scope.getMethod().isPropertyAccessor()
                                || MethodUtil.isTriggerInvoke(scope.getMethod()));
        return isAccessorOrTriggerInvoke || validateFinalField(info, context);
    }

    /**
     * Only records the error; callers return false themselves.
     */
    void illegalStore(Variable info, Context context) {
        scope.getErrors()
                .markInvalid(
                        node,
                        context.loc,
                        I18nSupport.getLabel(
                                "invalid.field.type.store", info.getName(), info.getDefiningType()));
    }

    void illegalLoad(Variable info, Context context) {
        scope.getErrors()
                .markInvalid(
                        node,
                        context.loc,
                        I18nSupport.getLabel(
                                "invalid.field.type.load", info.getName(), info.getDefiningType()));
    }

    boolean validateNonFkReference(SObjectFieldInfo info, Context context) {
        // Only a foreign-key field may be followed by another element; e.g. in acc.Name.Length,
        // Name is not last and not a foreign key, so it is rejected, while acc.Owner.Name passes
        // at Owner if that field is a foreign key.
        if (info.getCategory() != SObjectFieldInfo.Category.FOREIGN_KEY && !context.isLast) {
            scope.getErrors()
                    .markInvalid(
                            node,
                            context.loc,
                            I18nSupport.getLabel(
                                    "illegal.non.foreign.key.reference",
                                    info.getName(),
                                    info.getDefiningType()));
            return false;
        }
        return true;
    }
}
