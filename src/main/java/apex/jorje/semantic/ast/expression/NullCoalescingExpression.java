package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * left ?? right: left unless it is null, else right.
 */
public class NullCoalescingExpression extends Expression {
  private final Expression left;
  private final Expression right;

  public NullCoalescingExpression(AstNode definingNode, Expr.NullCoalescingExpr expr) {
    super(definingNode, expr.loc);
    this.left = AstNodes.get().create(this, expr.left);
    this.right = AstNodes.get().create(this, expr.right);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      left.traverse(visitor, scope);
      right.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate both sides; the type is their common type, an error when they "
            + "have none");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit left, DUP, IFNONNULL to the end, POP, emit right, both converted to "
            + "the type");
  }
}
