/*
 * Writes a List element as an assignment target. Validation applies the shared list and index
 * rules and also rejects a SOQL or SOSL query result as the list. Emit runs after the assignment
 * has left the value on the stack. It pushes the list and the index, then reorders the stack into
 * the order the runtime set call takes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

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
    // The query check runs only after validateListAndIndex succeeds, so the inner expression
    // already has a type; on failure the node is already marked.
    if (validateListAndIndex(symbols, scope)
        && ExpressionUtil.isSoqlOrSosl(getInnerExpression())) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    emitListAndIndex(emitter);
    // value list index -> list index value
    emitter.emit(getLoc(), Opcodes.DUP2_X1);
    // Trace: value list index becomes list index value list index after DUP2_X1, and this POP2
    // drops the upper pair, leaving list index value. This works only because each of the three is
    // a one-slot reference.
    emitter.emit(getLoc(), Opcodes.POP2);
    emitter.emit(getLoc(), LIST_SET);
  }
}
