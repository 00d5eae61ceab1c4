package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * condition ? trueExpr : falseExpr.
 */
public class TernaryExpression extends Expression {
  private final Condition condition;
  private final Expression trueExpression;
  private final Expression falseExpression;

  public TernaryExpression(AstNode definingNode, Expr.TernaryExpr expr) {
    super(definingNode, expr.loc);
    this.condition = new StandardCondition(this, expr.condition);
    this.trueExpression = AstNodes.get().create(this, expr.trueExpr);
    this.falseExpression = AstNodes.get().create(this, expr.falseExpr);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      condition.traverse(visitor, scope);
      trueExpression.traverse(visitor, scope);
      falseExpression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the condition and both branches; the type is the common type of "
            + "the branches (Distance), an error when they have none");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the condition jump, the true branch converted to the type, a GOTO "
            + "past the false branch, the false label and the false branch converted to the "
            + "type");
  }
}
