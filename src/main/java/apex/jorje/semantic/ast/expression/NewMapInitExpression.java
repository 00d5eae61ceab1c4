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
 * new Map<K, V>() or new Map<K, V>(map or SObject list).
 */
public class NewMapInitExpression extends NewCollectionExpression {
  public NewMapInitExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapInit creator) {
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
        "TODO: resolve a Map type from typeRefs; the optional argument must be a Map of "
            + "assignable keys and values or an SObject list (MapPutAllValidator); the type is "
            + "the Map type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the Map and call its constructor for the argument");
  }
}
