/*
 * Builds the node for a map literal. The constructor splits the pairs into two lists taken from
 * the same pairs in the same order, with null pairs dropped from both. The values go to the
 * superclass and the keys are kept here, so index i of each list belongs to one pair. traverse,
 * validate and emit all depend on that alignment. validate resolves the Map type and checks every
 * key against the key type and every value against the value type. emit creates an empty map and
 * puts each converted pair into it.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.bcl.NewObjectHelperEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * new Map<K, V>{key => value, ...}.
 */
public class NewMapLiteralExpression extends NewCollectionExpression {
  /**
   * Holds the pair keys, aligned by index with getValues().
   */
  private final List<Expression> keys;

  public NewMapLiteralExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapLiteral creator) {
    // values must be static because it runs inside the super call, before this object may be used.
    // It filters null pairs the same way the key list below does, which keeps the two lists
    // aligned.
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
      // Each pair is visited key first and then value, in source order.
      for (int i = 0; i < keys.size(); i++) {
        keys.get(i).traverse(visitor, scope);
        getValues().get(i).traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    TypeInfo type = resolveType(symbols, scope, TypeInfos.MAP);
    // The && chain short-circuits, so the key and value assignability checks run only after the
    // type has resolved and all keys have validated. Any failure marks the node invalid without a
    // message.
    if (type != null
        && ExpressionUtil.validate(symbols, scope, keys)
        && checkAssignable(scope, keys, CollectionTypeInfoUtil.getKeyType(type))
        && checkAssignable(scope, getValues(), CollectionTypeInfoUtil.getValueType(type))) {
      setType(type);
    } else {
      scope.getErrors().markInvalid(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // Both element types come from the type that validate set, so emit expects validation to have
    // succeeded.
    TypeInfo keyType = CollectionTypeInfoUtil.getKeyType(getType());
    TypeInfo valueType = CollectionTypeInfoUtil.getValueType(getType());
    // Emit.NOOP means the map is created with no constructor argument.
    emitCreate(emitter, NewObjectHelperEmitMethods.newMap(), Emit.NOOP);
    for (int i = 0; i < keys.size(); i++) {
      // Each key and value is converted to the map's key or value type before the put. The key is
      // pushed first and the value second.
      Emit key = converted(keys.get(i), keyType);
      Emit value = converted(getValues().get(i), valueType);
      emitElement(emitter, MAP_PUT, pair -> {
        key.emit(pair);
        value.emit(pair);
      });
    }
    ExpressionUtil.popIfTopLevel(emitter, this);
  }

  private static List<Expr> values(List<MapLiteralKeyValue> pairs) {
    return AstNodes.filterNotNull(pairs).stream()
        .map(x -> x.value)
        .collect(MoreLists.toImmutableList());
  }
}
