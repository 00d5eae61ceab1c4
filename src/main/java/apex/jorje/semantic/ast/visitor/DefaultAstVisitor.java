/*
 * Routes prefix and nested expression visits to defaultVisit, so subclasses get one shared
 * traversal decision for both node kinds.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;

public class DefaultAstVisitor<T extends Scope> extends AstVisitor<T> {
	@Override
	public boolean visit(PrefixExpression node, T scope) {
		return defaultVisit();
	}

	@Override
	public boolean visit(NestedExpression node, T scope) {
		return defaultVisit();
	}
}
