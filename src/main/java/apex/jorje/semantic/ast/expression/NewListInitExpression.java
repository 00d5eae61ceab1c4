/*
 * Types and emits a List that starts empty, gets a size, or copies a collection. Validation goes
 * through validateInit with sized set to true, so an Integer argument is taken as a size. emit
 * uses the same isSize test to pick between the sized helper and an empty list filled by addAll.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.bcl.NewObjectHelperEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * new List<T>(), new List<T>(collection) or new T[size].
 */
public class NewListInitExpression extends NewCollectionExpression {
  public NewListInitExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewListInit creator) {
    // The optional argument becomes a list of none or one, the shape getValues expects.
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
   * The argument is a size (new T[n]) or a List or Set whose elements are copied.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    validateInit(symbols, scope, TypeInfos.LIST, true);
  }

  @Override
  public void emit(Emitter emitter) {
    Expression argument = getValues().isEmpty() ? null : getValues().get(0);
    // For example, new Integer[5] calls the sized helper with a boxed 5; any other argument
    // creates an empty list and adds all of its elements.
    if (argument != null && isSize(argument.getType())) {
      emitCreate(emitter, NewObjectHelperEmitMethods.newListWithSize(), converted(argument, TypeInfos.INTEGER));
    } else {
      emitCreate(emitter, NewObjectHelperEmitMethods.newList(), Emit.NOOP);
      if (argument != null) {
        // emitElement's DUP keeps the list on the stack; LIST_ADD_ALL is declared void, so nothing
        // is popped after it.
        emitElement(emitter, LIST_ADD_ALL, converted(argument, argument.getType()));
      }
    }
    // The new list is popped only when its value is unused.
    ExpressionUtil.popIfTopLevel(emitter, this);
  }
}
