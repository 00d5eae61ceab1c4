package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * left op right. The target is a store expression; a compound operator (+= ...) also reads the
 * target through a separate load expression.
 */
public class AssignmentExpression extends Expression {
  private final Expression left;
  private final Expression load;
  private final AssignmentOp op;
  private final Expression right;

  public AssignmentExpression(AstNode definingNode, Expr.AssignmentExpr expr) {
    super(definingNode, expr.loc);
    this.left = AstNodes.get().createStore(this, expr.left);
    this.load =
        expr.op == AssignmentOp.EQUALS ? Expression.NOOP : AstNodes.get().create(this, expr.left);
    this.op = expr.op;
    this.right = AstNodes.get().create(this, expr.right);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      load.traverse(visitor, scope);
      right.traverse(visitor, scope);
      left.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the value, the load and the target; the value (for a compound "
            + "operator the result of load op value) must be assignable to the target type; the"
            + " type is the target type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the value (for a compound operator: load, value, the operation), "
            + "convert it to the target type, DUP it unless top level, then emit the store");
  }
}
