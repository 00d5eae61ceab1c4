package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * type.class: the System.Type of a type.
 */
public class ClassRefExpression extends Expression {
  private final TypeRef typeRef;

  public ClassRefExpression(AstNode definingNode, Expr.ClassRefExpr expr) {
    super(definingNode, expr.loc);
    this.typeRef = expr.type;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: resolve typeRef (resolved and visible); the type is System.Type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException("TODO: push the System.Type of the resolved type");
  }
}
