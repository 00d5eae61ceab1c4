/*
 * Wraps a parenthesized inner expression and passes traversal, validation, emission and top-level
 * marking straight through to it. The wrapper emits no bytecode of its own and takes the inner
 * expression's type.
 */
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
 * (expr): its value and type are those of the inner expression.
 */
public class NestedExpression extends Expression {
  private final Expression expression;

  public NestedExpression(AstNode definingNode, Expr.NestedExpr expr) {
    super(definingNode, expr.loc);
    this.expression = AstNodes.get().create(this, expr.expr);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are visited only when visit returns true; visitEnd runs either way.
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    expression.validate(symbols, scope);
    // An invalid inner expression makes the wrapper invalid too, so parents that test this node
    // see the failure; no type is set.
    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    setType(expression.getType());
  }

  @Override
  public void emit(Emitter emitter) {
    expression.emit(emitter);
  }

  /**
   * A top-level (x = 1) leaves no value either: the inner expression is top level too.
   */
  @Override
  public void setTopLevel() {
    super.setTopLevel();
    expression.setTopLevel();
  }

  public Expression getExpression() {
    return expression;
  }
}
