/*
 * Validates built-in method calls whose defining type must be a custom setting or custom metadata
 * SObject, and reports errors on the call expression through the validation scope. The validators
 * form a chain. The get-all check rejects hierarchy custom settings and then runs the
 * custom-entity check, which rejects unsupported SObject kinds and then runs the namespace
 * visibility check. Each stage marks at most one error and stops the chain when it does. Defining
 * types that are not SObjects skip the kind checks and reach the visibility check, which ignores
 * them.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public final class CustomEntityValidators {
    private CustomEntityValidators() {}

    /**
     * Accepts both custom settings and custom metadata types.
     */
    public static final BuiltInMethodValidator CUSTOM_ENTITY_VALIDATOR =
            new StandardCustomEntityValidator(true);
    /**
     * Accepts custom settings only, so calls on custom metadata types get a method-not-found
     * error.
     */
    public static final BuiltInMethodValidator CUSTOM_SETTINGS_VALIDATOR =
            new StandardCustomEntityValidator(false);
    public static final BuiltInMethodValidator GET_ALL_CUSTOM_ENTITY_VALIDATOR =
            new GetAllCustomEntityValidator();
    public static final BuiltInMethodValidator VISIBILITY_CUSTOM_ENTITY_VALIDATOR =
        new VisibilityCustomEntityValidator();

    private static class StandardCustomEntityValidator implements BuiltInMethodValidator {
        /**
         * When false, custom metadata types are rejected while custom settings still pass.
         */
        private final boolean allowCustomMetadata;

        private StandardCustomEntityValidator(boolean allowCustomMetadata) {
            this.allowCustomMetadata = allowCustomMetadata;
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
            expression.getMethod().get().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    // Every StandardCustomEntityValidator ends in this visibility check, whether
                    // or not the defining type is an SObject.
                    VISIBILITY_CUSTOM_ENTITY_VALIDATOR.validate(symbols, scope, expression);
                    return null;
                }

                @Override
                public Void visit(SObjectTypeInfo type) {
                    // A failed kind check returns here, so the visibility check never runs for
                    // this call and the expression carries a single error.
                    if (!isValidCustomEntityType(type)) {
                        scope.getErrors().markInvalid(expression, I18nSupport.getLabel(
                                "invalid.method.not.found",
                                expression.getMethod().get().getName(),
                                type.getApexName()
                        ));

                        return null;
                    }

                    // Valid kinds fall through to the visibility check via _default.
                    return _default(type);
                }
            });
        }

        private boolean isValidCustomEntityType(SObjectTypeInfo type) {
            return type.getMetadata().isCustomSetting()
                    || (allowCustomMetadata && type.getMetadata().isCustomMetadata());
        }
    }

    private static class GetAllCustomEntityValidator implements BuiltInMethodValidator {
        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
            expression.getMethod().get().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    CUSTOM_ENTITY_VALIDATOR.validate(symbols, scope, expression);
                    return null;
                }

                @Override
                public Void visit(SObjectTypeInfo type) {
                    // Hierarchy custom settings are rejected with a list-only message. List custom
                    // settings and custom metadata continue to the custom-entity check, which
                    // accepts both.
                    if (type.getMetadata().getCustomEntitySObjectType()
                            == SObjectMetadata.CustomEntitySObjectType.HIERARCHY_CUSTOM_SETTING) {
                        scope.getErrors().markInvalid(expression, I18nSupport.getLabel(
                            "method.only.list.custom.settings",
                            type
                        ));

                        return null;
                    }

                    return _default(type);
                }
            });
        }
    }

    public static class VisibilityCustomEntityValidator implements BuiltInMethodValidator {
        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
            expression.getMethod().get().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    // Non-SObject defining types are left unchecked here.
                    return null;
                }

                @Override
                public Void visit(SObjectTypeInfo type) {
                    final AccessEvaluator accessEvaluator = symbols.getAccessEvaluator();
                    // Visibility is decided between the SObject and the type containing the call,
                    // not the type the method is defined on.
                    if (!accessEvaluator.isSetupEntityVisibleToType(type, expression.getDefiningType())) {
                        // The message uses custom metadata wording when the SObject is custom
                        // metadata, and custom settings wording otherwise.
                        scope.getErrors().markInvalid(expression, I18nSupport.getLabel(
                                type.getMetadata().isCustomMetadata()
                                        ? "custom.metadata.type.namespace.not.visible"
                                        : "custom.settings.namespace.not.visible"
                        ));
                    }

                    return null;
                }
            });
        }
    }
}
