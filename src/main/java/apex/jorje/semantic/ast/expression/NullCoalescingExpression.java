/*
 * Builds the node for left ?? right. validate validates both operands; if either is invalid the
 * node is marked invalid, and otherwise the result type is their common type, as set by
 * TernaryExpression.setCommonType. emit evaluates left once and tests a copy of it for null. When
 * left is not null it is converted and becomes the result, and right is never evaluated. Otherwise
 * the copy is dropped and right is evaluated instead.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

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
    left.validate(symbols, scope);
    right.validate(symbols, scope);
    // One check covers both operands, so an error in either one stops the type from being set.
    if (scope.getErrors().isInvalid(left, right)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    // The shared common type is the one to which emit converts each branch.
    TernaryExpression.setCommonType(this, left, right, scope);
  }

  /**
   * left is converted only when it is not null, so a null number is never unboxed.
   */
  @Override
  public void emit(Emitter emitter) {
    Label isNull = new Label();
    Label end = new Label();
    left.emit(emitter);
    // DUP lets IFNULL consume the copy while the original stays on the stack as the result.
    emitter.emit(getLoc(), Opcodes.DUP);
    emitter.emitJump(getLoc(), Opcodes.IFNULL, isNull);
    TypeConversion.emit(getLoc(), emitter, left.getType(), getType());
    emitter.emitJump(getLoc(), Opcodes.GOTO, end);
    emitter.emit(isNull);
    // The null left value is removed so that both branches reach end holding exactly one value.
    emitter.emit(getLoc(), Opcodes.POP);
    right.emit(emitter);
    // right is also converted to the common type, so both branches leave a value of the same type
    // at end.
    TypeConversion.emit(getLoc(), emitter, right.getType(), getType());
    emitter.emit(end);
  }
}
