package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * An extra check of the calls to one built-in method, run when the call is validated. Errors go
 * to the scope.
 */
public interface BuiltInMethodValidator {
    void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression);
}
