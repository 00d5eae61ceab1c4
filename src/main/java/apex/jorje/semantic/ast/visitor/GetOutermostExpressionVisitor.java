package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.expression.ArrayExpression;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;

/**
 * Walks upward from an expression through defining nodes, keeping the outermost expression reached
 * so far in the scope. The walk ends at the first node whose visitEnd does not traverse further.
 */
public class GetOutermostExpressionVisitor extends DefaultAstVisitor<ValueScope<Expression>> {

	/**
	 * Both shared instances hold only the flag. Everything a run collects lives in the scope
	 * passed in.
	 */
	private static final GetOutermostExpressionVisitor VISITOR_WITHOUT_NESTED_EXPRESSIONS = new GetOutermostExpressionVisitor(
			false);
	private static final GetOutermostExpressionVisitor VISITOR_WITH_NESTED_EXPRESSIONS = new GetOutermostExpressionVisitor(
			true);

	private final boolean continueOnNestedExpressions;

	public static GetOutermostExpressionVisitor getWithoutNestedExpressions() {
		return VISITOR_WITHOUT_NESTED_EXPRESSIONS;
	}

	public static GetOutermostExpressionVisitor getWithNestedExpressions() {
		return VISITOR_WITH_NESTED_EXPRESSIONS;
	}

	private GetOutermostExpressionVisitor(boolean shouldContinueOnNestedExpressions) {
		continueOnNestedExpressions = shouldContinueOnNestedExpressions;
	}

	@Override
	public void visitEnd(ReferenceExpression node, ValueScope<Expression> scope) {
		// This type of node is not a transformation
		node.getDefiningNode().traverse(this, scope);
	}

	/**
	 * When the current value is not this call's dotted receiver, the walk ends here: the value is
	 * left unchanged and nothing above is visited.
	 */
	@Override
	public void visitEnd(MethodCallExpression node, ValueScope<Expression> scope) {
		// If we don't have anything yet, assume that we need it to prevent orphanage
		if (scope.getValue() == null) {
			saveNodeAndTraverseUpwards(node, scope);
			return;
		}

		// If we came from a dotted expression shared with the parent method, save it
		if (node.getReferenceContext().getDottedExpression() == scope.getValue()) {
			saveNodeAndTraverseUpwards(node, scope);
		}
	}

	@Override
	public void visitEnd(VariableExpression node, ValueScope<Expression> scope) {
		saveNodeAndTraverseUpwards(node, scope);
	}

	@Override
	public void visitEnd(ArrayLoadExpression node, ValueScope<Expression> scope) {
		handleArrayExpression(node, scope);
	}

	@Override
	public void visitEnd(ArrayStoreExpression node, ValueScope<Expression> scope) {
		handleArrayExpression(node, scope);
	}

	private void handleArrayExpression(ArrayExpression node, ValueScope<Expression> scope) {
		// These nodes contain an inner expression that needs to be kept on its own
		// If our current outermost node is the inner expression, then when we traverse up, we want to
		// put these expressions back in
		if (node.getInnerExpression() == scope.getValue()) {
			saveNodeAndTraverseUpwards(node, scope);
		}
	}

	/**
	 * When not continuing, the value stays the last expression saved below the parentheses.
	 */
	@Override
	public void visitEnd(NestedExpression node, ValueScope<Expression> scope) {
		// Only continue upwards past a nested expression when configured to
		if (continueOnNestedExpressions) {
			node.getDefiningNode().traverse(this, scope);
		}
	}

	/**
	 * The value is set before moving up, so the parent's visitEnd compares against this node.
	 */
	private void saveNodeAndTraverseUpwards(Expression node, ValueScope<Expression> scope) {
		scope.setValue(node);
		node.getDefiningNode().traverse(this, scope);
	}

}
