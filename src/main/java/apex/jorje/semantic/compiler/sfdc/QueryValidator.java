/*
 * Declares two hooks that check a SOQL or a SOSL expression against a symbol resolver and a
 * validation scope, each returning a string result, with the same parameter shape and annotation.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface QueryValidator {
    @SfdcCalled
    String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression expression);

    @SfdcCalled
    String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression expression);
}
