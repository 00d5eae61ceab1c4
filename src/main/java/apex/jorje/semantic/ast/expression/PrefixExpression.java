/*
 * Builds the node for prefix operators. ++ and -- get a store node and go through validateIncOrDec
 * and emitIncOrDec, which PostfixExpression also uses. Every other operator uses Expression.NOOP
 * as its store. validate requires a Boolean operand for NOT and a numeric operand for the other
 * operators, and gives the result the operand's type. emit branches on the operator.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * op expr. For ++ and -- the operand is also written, through a store expression of it.
 */
public class PrefixExpression extends Expression {
  private final PrefixOp op;
  private final Expression expression;
  private final Expression store;

  public PrefixExpression(AstNode definingNode, Expr.PrefixExpr expr) {
    super(definingNode, expr.loc);
    this.op = expr.op;
    this.expression = AstNodes.get().create(this, expr.expr);
    // NOOP stands in as the store for operators that don't write, so traverse can visit store
    // without checking the operator.
    this.store =
        expr.op.isIncOrDec() ? AstNodes.get().createStore(this, expr.expr) : Expression.NOOP;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
      store.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // ++ and -- are handled entirely by the shared helper, which also sets the type.
    if (op.isIncOrDec()) {
      validateIncOrDec(this, op, expression, store, symbols, scope);
      return;
    }
    expression.validate(symbols, scope);
    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
    } else if (op == PrefixOp.NOT
        ? expression.getType().getBasicType() != BasicType.BOOLEAN
        : !BinaryExpression.isNumeric(expression.getType())) {
      scope.getErrors().markInvalid(this,
          I18nSupport.getLabel("invalid.operand.type", op, expression.getType()));
    } else {
      // The result keeps the operand's type; for example, -x with x a Long is a Long.
      setType(expression.getType());
    }
  }

  @Override
  public void emit(Emitter emitter) {
    switch (op) {
      case INC:
      case DEC:
        emitIncOrDec(emitter, this, op == PrefixOp.INC, true, expression, store);
        break;
      case NEGATIVE:
        expression.emit(emitter);
        // Negation follows the node's type, which is the operand's type.
        BinaryExpression.emitNegate(getLoc(), emitter, getType());
        break;
      case NOT:
        expression.emit(emitter);
        // The Boolean is unboxed to an int 0 or 1, and XOR with 1 flips it (1^1 = 0, 0^1 = 1)
        // before it is boxed back.
        emitter.unbox(TypeInfos.BOOLEAN);
        emitter.emit(getLoc(), Opcodes.ICONST_1);
        emitter.emit(getLoc(), Opcodes.IXOR);
        emitter.box(TypeInfos.BOOLEAN);
        break;
      default:
        expression.emit(emitter);
        // +x stands alone only around an operand that leaves a value, e.g. +x++ or +(x = 1).
        if (isTopLevel()) {
          emitter.emit(getLoc(), Opcodes.POP);
        }
        break;
    }
  }

  /**
   * ++ and -- (prefix or postfix): a numeric operand whose store is an assignment target.
   */
  static void validateIncOrDec(Expression node, Object op, Expression load, Expression store,
      SymbolResolver symbols, ValidationScope scope) {
    Errors errors = scope.getErrors();
    // Both load and store are validated before any check, so errors in either one are recorded.
    load.validate(symbols, scope);
    store.validate(symbols, scope);
    if (errors.isInvalid(load, store)) {
      errors.markInvalid(node);
    } else if (!AssignmentExpression.isStore(store)) {
      errors.markInvalid(node, I18nSupport.getLabel("invalid.expression.assignment"));
    } else if (!BinaryExpression.isNumeric(load.getType())) {
      errors.markInvalid(node, I18nSupport.getLabel("invalid.operand.type", op, load.getType()));
    } else {
      node.setType(load.getType());
    }
  }

  /**
   * Reads the operand, adds or subtracts 1 and stores the result; unless the node is top level
   * it leaves the new value (prefix) or the old one (postfix).
   */
  static void emitIncOrDec(Emitter emitter, Expression node, boolean increment, boolean prefix,
      Expression load, Expression store) {
    Location loc = node.getLoc();
    TypeInfo type = node.getType();
    // The step is built as the binary addition or subtraction of the operand type and Integer, so
    // ++x follows the same path as x + 1.
    BinaryExpression.Operation operation = BinaryExpression.Operation.of(
        increment ? BinaryOp.ADDITION : BinaryOp.SUBTRACTION, type, TypeInfos.INTEGER);
    // kept is the count that emitLoad reports. Passing that same count to dupBelow and emitStore
    // keeps the copied value and the final store in agreement about the stack layout.
    int kept = AssignmentExpression.emitLoad(emitter, load);
    if (!prefix && !node.isTopLevel()) {
      // A postfix operation that is not a statement copies the old value before the arithmetic.
      emitter.emit(loc, AssignmentExpression.dupBelow(kept));
    }
    operation.emitLeft(loc, emitter, type);
    // The constant 1 is pushed as an int and boxed, which matches the Integer right operand that
    // Operation.of was given.
    emitter.emit(loc, Opcodes.ICONST_1);
    emitter.box(TypeInfos.INTEGER);
    operation.emitRight(loc, emitter, TypeInfos.INTEGER);
    operation.emitOperation(loc, emitter);
    // A prefix operation copies the new value after the arithmetic.
    if (prefix && !node.isTopLevel()) {
      emitter.emit(loc, AssignmentExpression.dupBelow(kept));
    }
    // The store consumes the computed value. When the node is top level, no copy was made, so
    // nothing remains on the stack.
    AssignmentExpression.emitStore(emitter, store, kept);
  }

  public PrefixOp getOp() {
    return op;
  }
}
