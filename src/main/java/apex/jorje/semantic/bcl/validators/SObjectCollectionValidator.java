/*
 * Rejects built-in calls on a map or list whose value or element type is not an SObject, marking
 * the call with a map-specific or list-specific message. Only generic defining types are examined.
 * Other generic collections, such as sets, and non-generic types pass unchanged.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class SObjectCollectionValidator implements BuiltInMethodValidator {
    private static final BuiltInMethodValidator INSTANCE = new SObjectCollectionValidator();

    private SObjectCollectionValidator() {}

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
        expression.getMethod().get().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                // Non-generic defining types are not checked.
                return null;
            }

            @Override
            public Void visit(GenericTypeInfo type) {
                // Maps are tested before lists, and a generic type that matches neither test gets
                // no error. Because the test uses the basic type, any SObject, generic or
                // concrete, meets the value or element requirement.
                if (CollectionTypeInfoUtil.isMap(type)
                        && CollectionTypeInfoUtil.getValueType(type).getBasicType() != BasicType.SOBJECT) {
                    scope.getErrors().markInvalid(
                            expression, I18nSupport.getLabel("method.invalid.sobject.map", type));
                } else if (CollectionTypeInfoUtil.isList(type)
                        && CollectionTypeInfoUtil.getElementType(type).getBasicType() != BasicType.SOBJECT) {
                    scope.getErrors().markInvalid(
                            expression, I18nSupport.getLabel("method.invalid.sobject.list", type));
                }

                return null;
            }
        });
    }
}
