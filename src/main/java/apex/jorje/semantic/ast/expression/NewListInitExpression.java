package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

/**
 * new List<T>(), new List<T>(collection) or new T[size].
 */
public class NewListInitExpression extends NewCollectionExpression {
  public NewListInitExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewListInit creator) {
    super(
        definingNode,
        expr,
        creator.types,
        creator.expr.map(ImmutableList::of).orElse(ImmutableList.of()));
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
        "TODO: a List (or array) type from typeRefs; the optional argument must be an "
            + "Integer size or a collection of assignable elements; the type is the List type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the List and call its constructor for the argument (none, a size or a "
            + "collection)");
  }
}
