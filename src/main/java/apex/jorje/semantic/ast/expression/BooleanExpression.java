package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

/**
 * left op right for comparisons and the short-circuit operators && and ||. A condition may emit
 * it as a jump to its false label instead of a Boolean value.
 */
public class BooleanExpression extends Expression {
  private final Expression left;
  private final BooleanOp op;
  private final Expression right;
  private Label falseLabel;

  public BooleanExpression(AstNode definingNode, Expr.BooleanExpr expr) {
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
        "TODO: validate both sides; comparisons need comparable operand types "
            + "(Comparisons), && and || Boolean ones; the type is Boolean");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the Boolean value: the comparison or short-circuit jumps to the false"
            + " label, then push true or false");
  }

  public BooleanOp getOp() {
    return op;
  }

  /**
   * Emits a comparison as a jump to the false label when it does not hold.
   */
  public void emitComparison(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit both operands converted to their common type and the Comparisons entry for op, "
            + "jumping to getFalseLabel() when the comparison fails");
  }

  /**
   * Where the code jumps when the expression is false; created on first use.
   */
  public Label getFalseLabel() {
    if (falseLabel == null) {
      falseLabel = new Label();
    }
    return falseLabel;
  }

  /**
   * Forgets the false label, so a later emit gets a fresh one.
   */
  public void resetLabels() {
    falseLabel = null;
  }
}
