package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * this(args): the call of another constructor of the type, first in a constructor body.
 */
public class ThisMethodCallExpression extends Expression {
  private final List<Expression> inputParameters;

  public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr expr) {
    super(definingNode, expr.loc);
    this.inputParameters = AstNodes.get().createExpressions(this, expr.inputParameters);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (Expression parameter : inputParameters) {
        parameter.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the arguments; only as the first statement of a constructor; "
            + "resolve another constructor of the defining type for their types");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: ALOAD 0, emit the arguments converted to the parameter types, "
            + "INVOKESPECIAL the chosen constructor");
  }
}
