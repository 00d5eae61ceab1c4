package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;

/**
 * expr[index]: an element of a List (or array). The load form reads it, the store form is an
 * assignment target.
 */
public abstract class ArrayExpression extends Expression {
  private final Expression innerExpression;
  private final Expression indexExpression;

  ArrayExpression(AstNode definingNode, Expr.ArrayExpr expr) {
    super(definingNode, expr.loc);
    this.innerExpression = AstNodes.get().create(this, expr.expr);
    this.indexExpression = AstNodes.get().create(this, expr.index);
  }

  /**
   * The List (or array) expression that is indexed.
   */
  public Expression getInnerExpression() {
    return innerExpression;
  }

  public Expression getIndexExpression() {
    return indexExpression;
  }
}
