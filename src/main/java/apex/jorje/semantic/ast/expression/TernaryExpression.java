/*
 * A ternary expression. Its condition, true value and false value are child nodes validated
 * together and given a common type, and emit lays out the true branch, a jump past the false
 * branch, then the false branch, converting each to the common type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * condition ? trueExpr : falseExpr.
 */
public class TernaryExpression extends Expression {
  private final Condition condition;
  private final Expression trueExpression;
  private final Expression falseExpression;

  public TernaryExpression(AstNode definingNode, Expr.TernaryExpr expr) {
    super(definingNode, expr.loc);
    // StandardCondition provides the label that emit jumps to when the condition is false.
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
    condition.validate(symbols, scope);
    trueExpression.validate(symbols, scope);
    falseExpression.validate(symbols, scope);
    // All three children are validated before the check, so an error in each of them gets
    // reported.
    if (scope.getErrors().isInvalid(condition, trueExpression, falseExpression)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    setCommonType(this, trueExpression, falseExpression, scope);
  }

  @Override
  public void emit(Emitter emitter) {
    // This is the label reached when the condition is false; the true branch is emitted straight
    // after it.
    Label isFalse = condition.getFalseLabel(emitter);
    Label end = new Label();
    trueExpression.emit(emitter);
    // Each branch is converted to the common type, so both paths leave the same type on the stack
    // at end.
    TypeConversion.emit(getLoc(), emitter, trueExpression.getType(), getType());
    // The true path skips over the false branch.
    emitter.emitJump(getLoc(), Opcodes.GOTO, end);
    emitter.emit(isFalse);
    falseExpression.emit(emitter);
    TypeConversion.emit(getLoc(), emitter, falseExpression.getType(), getType());
    emitter.emit(end);
  }

  /**
   * Sets the node's type to the common type of the two values, or reports that they have none.
   */
  static void setCommonType(
      Expression node, Expression first, Expression second, ValidationScope scope) {
    // This is shared by other nodes; the node gets the common type, or an incompatible-types error
    // when there is none.
    TypeInfo type =
        PolymorphicTypes.getCommonType(node.getDefiningType(), first.getType(), second.getType());
    if (type == null) {
      scope.getErrors().markInvalid(node,
          I18nSupport.getLabel("incompatible.types", first.getType(), second.getType()));
    } else {
      node.setType(type);
    }
  }
}
