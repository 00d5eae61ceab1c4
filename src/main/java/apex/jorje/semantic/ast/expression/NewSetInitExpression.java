/*
 * Builds the node for a set made empty or from one collection argument. Validation is handed
 * entirely to the superclass's validateInit with SET as the collection type. emit chooses the
 * helper by whether an argument is present, and then drops the new set when the expression stands
 * alone. traverse visits the argument inside the visitor's visit and visitEnd calls.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.bcl.NewObjectHelperEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * new Set<T>() or new Set<T>(collection).
 */
public class NewSetInitExpression extends NewCollectionExpression {
  public NewSetInitExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetInit creator) {
    // Only the first of these values is used. When there are none, the set is created empty.
    super(definingNode, expr, creator.types, creator.expr.stream().toList());
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      traverseValues(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  /**
   * The argument is a List or Set whose elements are copied.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    validateInit(symbols, scope, TypeInfos.SET, false);
  }

  /**
   * An empty set starts with no size hint (0).
   */
  @Override
  public void emit(Emitter emitter) {
    if (getValues().isEmpty()) {
      emitCreate(emitter, NewObjectHelperEmitMethods.newSetWithSize(), size(0));
    } else {
      Expression argument = getValues().get(0);
      // The argument is converted to its own type, so the helper receives the collection
      // unchanged.
      emitCreate(emitter, NewObjectHelperEmitMethods.newSetWithCollection(),
          converted(argument, argument.getType()));
    }
    // The new set is popped when the expression is a statement by itself.
    ExpressionUtil.popIfTopLevel(emitter, this);
  }
}
