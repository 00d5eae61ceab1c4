package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * new Map<K, V>{key => value, ...}.
 */
public class NewMapLiteralExpression extends NewCollectionExpression {
  private final List<Expression> keys;

  public NewMapLiteralExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapLiteral creator) {
    super(definingNode, expr, creator.types, values(creator.pairs));
    this.keys =
        AstNodes.get()
            .createExpressions(
                this,
                AstNodes.filterNotNull(creator.pairs).stream()
                    .map(x -> x.key)
                    .collect(MoreLists.toImmutableList()));
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (int i = 0; i < keys.size(); i++) {
        keys.get(i).traverse(visitor, scope);
        getValues().get(i).traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: resolve a Map type from typeRefs; every key and value must be assignable "
            + "to the key and value types; the type is the Map type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the Map, then for each pair DUP, emit the key and the value converted "
            + "to their types and put them");
  }

  private static List<Expr> values(List<MapLiteralKeyValue> pairs) {
    return AstNodes.filterNotNull(pairs).stream()
        .map(x -> x.value)
        .collect(MoreLists.toImmutableList());
  }
}
