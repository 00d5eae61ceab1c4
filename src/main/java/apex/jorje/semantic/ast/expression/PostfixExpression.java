/*
 * Builds the node for postfix ++ and --. It holds two nodes built from the same operand: one for
 * reading and one for writing. Validation and emission are shared with PrefixExpression, and
 * emission passes prefix as false, so a non-statement use leaves the value from before the change.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * expr op (++ or --): reads the operand and writes it back through a store expression of it.
 */
public class PostfixExpression extends Expression {
  private final PostfixOp op;
  private final Expression expression;
  private final Expression store;

  public PostfixExpression(AstNode definingNode, Expr.PostfixExpr expr) {
    super(definingNode, expr.loc);
    this.op = expr.op;
    this.expression = AstNodes.get().create(this, expr.expr);
    // The load node and the store node are created separately from the same source expression, so
    // each one is validated for its own role.
    this.store = AstNodes.get().createStore(this, expr.expr);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
      // Both nodes are visited, so a visitor sees the operand twice.
      store.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    PrefixExpression.validateIncOrDec(this, op, expression, store, symbols, scope);
  }

  @Override
  public void emit(Emitter emitter) {
    // Passing false makes emitIncOrDec copy the value before the arithmetic. With x = 5, the
    // statement y = x++ sets y to 5 and x to 6.
    PrefixExpression.emitIncOrDec(emitter, this, op == PostfixOp.INC, false, expression, store);
  }
}
