package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A trigger context variable (Trigger.new, Trigger.isInsert ...).
 */
public class TriggerVariableExpression extends Expression {
  private final Identifier variable;

  public TriggerVariableExpression(AstNode definingNode, Expr.TriggerVariableExpr expr) {
    super(definingNode, expr.loc);
    this.variable = expr.variable;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: look the variable up with symbols.getTriggerVariable(trigger SObject type,"
            + " name) and set its type, an error when it does not exist");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException("TODO: emit the load of the trigger variable");
  }
}
