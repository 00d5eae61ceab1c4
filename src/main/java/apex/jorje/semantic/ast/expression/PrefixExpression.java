package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * op expr. For ++ and -- the operand is also written, through a store expression of it.
 */
public class PrefixExpression extends Expression {
  private final PrefixOp op;
  private final Expression expression;
  private final Expression store;

  public PrefixExpression(AstNode definingNode, Expr.PrefixExpr expr) {
    super(definingNode, expr.loc);
    this.op = expr.op;
    this.expression = AstNodes.get().create(this, expr.expr);
    this.store =
        expr.op.isIncOrDec() ? AstNodes.get().createStore(this, expr.expr) : Expression.NOOP;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
      store.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the operand and the store; +/- need a numeric operand, ! a "
            + "Boolean, ++/-- a numeric assignable one; the type is the operand type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the operand and the operation (negate, not, or add/subtract 1 "
            + "followed by DUP unless top level and the store)");
  }

  public PrefixOp getOp() {
    return op;
  }
}
