/*
 * Builds the node for a set literal. The values go to the superclass unchanged, and both
 * validation and emission are delegated to superclass helpers, with SET as the collection type and
 * SET_ADD as the operation applied to the elements.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.NewObjectHelperEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * new Set<T>{values}.
 */
public class NewSetLiteralExpression extends NewCollectionExpression {
  public NewSetLiteralExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetLiteral creator) {
    // The values are passed directly, without the null filtering that NewMapLiteralExpression
    // applies to its pairs.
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
    validateElements(symbols, scope, TypeInfos.SET);
  }

  /**
   * The number of values is the size hint of the new set.
   */
  @Override
  public void emit(Emitter emitter) {
    // For example, new Set<Integer>{1, 2, 3} gets a size hint of 3, and emitElements receives
    // SET_ADD as the operation for its elements.
    emitElements(emitter, NewObjectHelperEmitMethods.newSetWithSize(), size(getValues().size()), SET_ADD);
  }
}
