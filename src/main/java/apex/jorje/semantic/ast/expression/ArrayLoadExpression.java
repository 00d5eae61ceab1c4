/*
 * Reads one List element by index. Validation is shared with the store form and sets this node's
 * type to the list's element type. Emit pushes the list and the index as an Integer, calls the
 * runtime get and casts its erased result back to the element type. Compound assignment, ++ and --
 * call emitListAndIndex and emitGet separately, duplicating the list and index in between so the
 * later store can reuse them.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Opcodes;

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
    // A read needs no check beyond the shared list and index rules; a false result has already
    // marked the node invalid.
    validateListAndIndex(symbols, scope);
  }

  @Override
  public void emit(Emitter emitter) {
    emitListAndIndex(emitter);
    emitGet(emitter);
  }

  /**
   * Reads the element at the list and index on the stack.
   */
  void emitGet(Emitter emitter) {
    emitter.emit(getLoc(), LIST_GET);
    // LIST_GET returns an erased Object, so the cast is skipped only when the element type also
    // erases to java/lang/Object.
    if (!"java/lang/Object".equals(TypeEraser.eraseBytecodeName(getType()))) {
      emitter.emitType(getLoc(), Opcodes.CHECKCAST, getType());
    }
  }
}
