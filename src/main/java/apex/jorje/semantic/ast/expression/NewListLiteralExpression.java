package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * new List<T>{values} or new T[]{values}.
 */
public class NewListLiteralExpression extends NewCollectionExpression {
  public NewListLiteralExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewListLiteral creator) {
    super(definingNode, expr, creator.types, creator.values);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      traverseValues(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: resolve a List (or array) type from typeRefs; every value must be "
            + "assignable to the element type; the type is the List type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the List, then for each value DUP, emit it converted to the element "
            + "type and add it");
  }
}
