package apex.jorje.stubs;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Stands in for the org's QueryValidator, which checks queries against the org's data model:
 * accepts every SOQL and SOSL query (null: no error message).
 */
public class FieldCheckingQueryValidator implements QueryValidator {
    @Override
    public String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression expression) {
        return null;
    }

    @Override
    public String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression expression) {
        return null;
    }
}
