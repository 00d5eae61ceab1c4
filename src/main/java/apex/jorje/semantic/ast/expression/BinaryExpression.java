package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * left op right for arithmetic, bitwise and shift operators (+ also concatenates strings).
 */
public class BinaryExpression extends Expression {
  private final Expression left;
  private final BinaryOp op;
  private final Expression right;

  public BinaryExpression(AstNode definingNode, Expr.BinaryExpr expr) {
    super(definingNode, expr.loc);
    this.left = AstNodes.get().create(this, expr.left);
    this.op = expr.op;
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
        "TODO: validate both sides and find the result type of the operator for their "
            + "types (String concatenation, numeric promotion, Date/Time arithmetic), an error "
            + "when it does not apply");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit both operands converted to the operand type and the operation, boxing"
            + " the result");
  }
}
