package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * expr[index] read: an element of a List (or array) read by index.
 */
public class ArrayLoadExpression extends ArrayExpression {
  public ArrayLoadExpression(AstNode definingNode, Expr.ArrayExpr expr) {
    super(definingNode, expr);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      getInnerExpression().traverse(visitor, scope);
      getIndexExpression().traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the list and the index; the list must be a List (or array) and "
            + "the index an Integer; the type is the element type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the list, the index unboxed to int and the List get call");
  }
}
