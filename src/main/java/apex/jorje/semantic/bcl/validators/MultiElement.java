/*
 * Validates collection calls that take a whole collection as their first argument, comparing the
 * argument's element type with the receiver's element type. An equivalent element type always
 * passes. Otherwise the outcome depends on the API version of the type containing the call.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

public class MultiElement implements BuiltInMethodValidator {
    private static final BuiltInMethodValidator INSTANCE = new MultiElement();

    private MultiElement() {}

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
        final TypeInfo type = expression.getMethod().get().getDefiningType();
        final TypeInfo elementType = CollectionTypeInfoUtil.getElementType(type);
        final TypeInfo argumentType = expression.getInputParameters().get(0).getType();
        final TypeInfo referencingType = expression.getDefiningType();

        // Any collection kind with an equivalent element type passes before any version check, for
        // example a Set<String> argument to a List<String> receiver.
        if (CollectionTypeInfoUtil.isCollection(argumentType) &&
                TypeInfoEquivalence.isEquivalent(elementType, CollectionTypeInfoUtil.getElementType(argumentType))) {
            return;
        }

        // From V210 on, list-to-list calls also accept an argument element type that can be
        // assigned to the receiver's element type; other mismatches still fail.
        if (referencingType.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(Version.V210)) {
            if (CollectionTypeInfoUtil.isList(type) && CollectionTypeInfoUtil.isList(argumentType)) {
                if (!Distance.get().canAssign(
                        referencingType,
                        CollectionTypeInfoUtil.getElementType(argumentType),
                        elementType
                )) {
                    scope.getErrors().markInvalid(expression,
                            I18nSupport.getLabel("illegal.all.call", argumentType, type));
                }
            } else {
                // Non-list pairs, such as two sets with different element types, stay invalid even
                // at V210 or later.
                scope.getErrors().markInvalid(expression,
                        I18nSupport.getLabel("illegal.all.call", argumentType, type));
            }
        } else {
            // Before V210, any element type mismatch is an error.
            scope.getErrors().markInvalid(expression,
                    I18nSupport.getLabel("illegal.all.call", argumentType, type));
        }
    }
}
