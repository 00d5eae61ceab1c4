package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * java:a.b.c: a static Java field, allowed only in trusted code.
 */
public class JavaVariableExpression extends Expression {
  private final List<Identifier> names;

  public JavaVariableExpression(AstNode definingNode, Expr.JavaVariableExpr expr) {
    super(definingNode, expr.loc);
    this.names = expr.names;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: allow only in trusted code and resolve the Java class and field, setting "
            + "the type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException("TODO: emit a GETSTATIC of the Java field");
  }
}
