package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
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
 * java:a.b.m(args): a static Java method, allowed only in trusted code.
 */
public class JavaMethodCallExpression extends Expression {
  private final List<Identifier> names;
  private final List<Expression> inputParameters;

  public JavaMethodCallExpression(AstNode definingNode, Expr.JavaMethodCallExpr expr) {
    super(definingNode, expr.loc);
    this.names = expr.names;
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
        "TODO: allow only in trusted code, validate the arguments and resolve the static "
            + "Java method; the type is its return type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the arguments and an INVOKESTATIC of the Java method, POP the result "
            + "when top level");
  }
}
