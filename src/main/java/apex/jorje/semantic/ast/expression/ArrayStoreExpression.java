package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * expr[index] as an assignment target: stores the value on the stack into a List element.
 */
public class ArrayStoreExpression extends ArrayExpression {
  public ArrayStoreExpression(AstNode definingNode, Expr.ArrayExpr expr) {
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
        "TODO: validate the list and the index like ArrayLoadExpression; the list must "
            + "not be a query result; the type is the element type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: with the value on the stack, emit the list and the index, reorder the "
            + "operands and call the List set method");
  }
}
