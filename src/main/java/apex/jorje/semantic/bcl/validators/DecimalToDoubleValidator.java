/*
 * Checks one argument of a Map built-in call against one of the map's type arguments. It accepts
 * plain assignability, and also a Decimal argument where a Double is expected. Three shared
 * instances each pair a type argument index with an argument index, and validate reads both
 * indexes to pick the two types to compare. A call already marked invalid is skipped so it keeps
 * its first error.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.stream.Collectors;

/**
 * For methods that take a Map<Decimal, ...> or a Map<..., Decimal>, where the Decimal can be "converted" to a Double
 */
public class DecimalToDoubleValidator implements BuiltInMethodValidator {
    /**
     * Compares the key type (type argument 0) with the first argument.
     */
    private static final DecimalToDoubleValidator FIRST_PARAMETER_KEY_INSTANCE =
            new DecimalToDoubleValidator(0, 0);
    /**
     * Compares the key type with the second argument.
     */
    private static final DecimalToDoubleValidator SECOND_PARAMETER_KEY_INSTANCE =
            new DecimalToDoubleValidator(0, 1);
    /**
     * Compares the value type (type argument 1) with the second argument.
     */
    private static final DecimalToDoubleValidator VALUE_INSTANCE =
            new DecimalToDoubleValidator(1, 1);
    private final int typeArgumentIndex;
    private final int parameterIndex;

    private DecimalToDoubleValidator(int typeArgumentIndex, int parameterIndex) {
        this.typeArgumentIndex = typeArgumentIndex;
        this.parameterIndex = parameterIndex;
    }

    /**
     * For example, a Map<Double, String> key with a Decimal argument fails the assignability test
     * but passes the second test, so it is valid. Any other pairing depends on Distance alone.
     */
    static boolean isValid(TypeInfo parameterType, TypeInfo argumentType, TypeInfo referencingType) {
        return Distance.get().canAssign(referencingType, argumentType, parameterType)
                || (TypeInfoEquivalence.isEquivalent(parameterType, TypeInfos.DOUBLE) &&
                TypeInfoEquivalence.isEquivalent(argumentType, TypeInfos.DECIMAL));
    }

    public static BuiltInMethodValidator getKey() {
        return FIRST_PARAMETER_KEY_INSTANCE;
    }

    public static BuiltInMethodValidator getKeySecondParameter() {
        return SECOND_PARAMETER_KEY_INSTANCE;
    }

    public static BuiltInMethodValidator getValue() {
        return VALUE_INSTANCE;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
        // Skipping avoids stacking a second error on an expression that an earlier validator
        // already rejected.
        if (scope.getErrors().isInvalid(expression)) {
            return;
        }

        final MethodInfo method = expression.getMethod().get();
        // Reads from the map type the method is defined on. It expects at least typeArgumentIndex
        // + 1 type arguments, and at least parameterIndex + 1 arguments on the call.
        final TypeInfo parameterType = method.getDefiningType().getTypeArguments().get(typeArgumentIndex);
        final Expression param = expression.getInputParameters().get(parameterIndex);
        final TypeInfo argument = param.getType();
        final TypeInfo referencingType = expression.getDefiningType();

        final boolean isValid = isValid(parameterType, argument, referencingType);

        if (!isValid) {
            // Builds a signature from the actual argument types with a void return, so the error
            // names the call as written.
            final Signature signature = SignatureFactory.create(
                    expression.getMethodName(),
                    TypeInfos.VOID,
                    expression.getInputParameters().stream().map(Expression::getType).collect(Collectors.toList())
            );

            scope.getErrors().markInvalid(expression, I18nSupport.getLabel(
                    "invalid.method.not.found",
                    signature,
                    expression.getReferenceType()
            ));
        }
    }
}
