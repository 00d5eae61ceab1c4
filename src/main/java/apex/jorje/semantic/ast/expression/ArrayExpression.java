package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * expr[index]: an element of a List (or array). The load form reads it, the store form is an
 * assignment target.
 */
public abstract class ArrayExpression extends Expression {
  /**
   * The List runtime's element read and write, by an Integer index, on erased elements.
   */
  static final AsmMethod LIST_GET = Comparisons.method(
      true, TypeInfos.LIST.getBytecodeName(), "get", TypeInfos.OBJECT, TypeInfos.INTEGER);
  static final AsmMethod LIST_SET = Comparisons.method(true, TypeInfos.LIST.getBytecodeName(),
      "set", TypeInfos.VOID, TypeInfos.INTEGER, TypeInfos.OBJECT);

  private final Expression innerExpression;
  private final Expression indexExpression;

  ArrayExpression(AstNode definingNode, Expr.ArrayExpr expr) {
    super(definingNode, expr.loc);
    this.innerExpression = AstNodes.get().create(this, expr.expr);
    this.indexExpression = AstNodes.get().create(this, expr.index);
  }

  /**
   * The List (or array) expression that is indexed.
   */
  public Expression getInnerExpression() {
    return innerExpression;
  }

  public Expression getIndexExpression() {
    return indexExpression;
  }

  /**
   * Validates the list and the index: a List indexed by an Integer; the type is the element type.
   * False after marking the node invalid.
   */
  boolean validateListAndIndex(SymbolResolver symbols, ValidationScope scope) {
    innerExpression.validate(symbols, scope);
    indexExpression.validate(symbols, scope);
    if (scope.getErrors().isInvalid(innerExpression, indexExpression)) {
      scope.getErrors().markInvalid(this);
      return false;
    }
    TypeInfo listType = innerExpression.getType();
    TypeInfo indexType = indexExpression.getType();
    if (!CollectionTypeInfoUtil.isList(listType)
        || !Distance.get().canAssign(getDefiningType(), indexType, TypeInfos.INTEGER)) {
      scope.getErrors().markInvalid(this,
          I18nSupport.getLabel("invalid.list.index", listType, indexType));
      return false;
    }
    setType(CollectionTypeInfoUtil.getElementType(listType));
    return true;
  }

  /**
   * Emits the list and the index as an Integer.
   */
  void emitListAndIndex(Emitter emitter) {
    innerExpression.emit(emitter);
    indexExpression.emit(emitter);
    TypeConversion.emit(getLoc(), emitter, indexExpression.getType(), TypeInfos.INTEGER);
  }
}
