/*
 * Carries one boolean through an AST traversal: evaluate seeds it with a default, runs the given
 * visitor over the node, and returns whatever value the visitor last set.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

public class BooleanScope extends Scope {
	private boolean value;

	private BooleanScope(boolean defaultValue) {
		this.value = defaultValue;
	}

	public static boolean evaluate(AstNode node, AstVisitor<BooleanScope> evaluator, boolean defaultValue) {
		BooleanScope scope = new BooleanScope(defaultValue);
		node.traverse(evaluator, scope);
		return scope.getValue();
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
