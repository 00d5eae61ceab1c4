/*
 * Types and emits comparisons and the short-circuit operators && and ||. Validation finds a common
 * type for a comparison, or requires two Booleans for && and ||. Every emit path is built from
 * emitJumpIfFalse, which jumps to a label when the expression is false. The value form wraps that
 * jump in code that pushes true or false and boxes a Boolean. A condition can instead call
 * emitComparison to jump to the label from getFalseLabel, which resetLabels clears between emits.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * left op right for comparisons and the short-circuit operators && and ||. A condition may emit
 * it as a jump to its false label instead of a Boolean value.
 */
public class BooleanExpression extends Expression {
  private final Expression left;
  private final BooleanOp op;
  private final Expression right;
  /**
   * Set by validate for comparisons; both operands are converted to it before they are compared.
   */
  private TypeInfo commonType;
  private Label falseLabel;

  public BooleanExpression(AstNode definingNode, Expr.BooleanExpr expr) {
    super(definingNode, expr.loc);
    this.left = AstNodes.get().create(this, expr.left);
    this.op = expr.op;
    this.right = AstNodes.get().create(this, expr.right);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      left.traverse(visitor, scope);
      right.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    left.validate(symbols, scope);
    right.validate(symbols, scope);
    Errors errors = scope.getErrors();
    if (errors.isInvalid(left, right)) {
      errors.markInvalid(this);
      return;
    }
    TypeInfo leftType = left.getType();
    TypeInfo rightType = right.getType();
    boolean valid;
    if (op.isComparison()) {
      commonType = PolymorphicTypes.getCommonType(getDefiningType(), leftType, rightType);
      // Equality operators accept any common type, ordering operators only the types isOrdered
      // lists, and === and !== are also accepted on any common type.
      valid = commonType != null && (Comparisons.isEquality(op) || isOrdered(commonType)
          || op == BooleanOp.TRIPLE_EQUAL || op == BooleanOp.NOT_TRIPLE_EQUAL);
    } else {
      valid = leftType.getBasicType() == BasicType.BOOLEAN
          && rightType.getBasicType() == BasicType.BOOLEAN;
    }
    if (!valid) {
      errors.markInvalid(this,
          I18nSupport.getLabel("invalid.operand.types", op, leftType, rightType));
      return;
    }
    setType(TypeInfos.BOOLEAN);
  }

  @Override
  public void emit(Emitter emitter) {
    // Both branches meet at end before a single box, so the Boolean is boxed once whichever value
    // was pushed.
    Label isFalse = new Label();
    Label end = new Label();
    emitJumpIfFalse(emitter, isFalse);
    emitter.push(getLoc(), true);
    emitter.emitJump(getLoc(), Opcodes.GOTO, end);
    emitter.emit(isFalse);
    emitter.push(getLoc(), false);
    emitter.emit(end);
    emitter.box(TypeInfos.BOOLEAN);
  }

  public BooleanOp getOp() {
    return op;
  }

  /**
   * Emits a comparison as a jump to the false label when it does not hold.
   */
  public void emitComparison(Emitter emitter) {
    // Uses the shared label so the caller can place it after the code that runs when the
    // comparison holds.
    emitComparison(emitter, getFalseLabel());
  }

  private void emitComparison(Emitter emitter, Label target) {
    // A comparison with the null literal compares references.
    BooleanOp compareOp = op;
    // x == null becomes ===, a reference comparison, so a null operand is never unboxed; other
    // operators keep their own comparison.
    if (isNull(left) || isNull(right)) {
      compareOp = op == BooleanOp.DOUBLE_EQUAL ? BooleanOp.TRIPLE_EQUAL
          : op == BooleanOp.NOT_EQUAL || op == BooleanOp.ALT_NOT_EQUAL ? BooleanOp.NOT_TRIPLE_EQUAL
          : op;
    }
    Comparison comparison = Comparisons.get(commonType, compareOp);
    // Left is pushed, converted and unboxed before right, so the comparison finds left below right
    // on the stack.
    for (Expression operand : new Expression[] {left, right}) {
      operand.emit(emitter);
      TypeConversion.emit(operand.getLoc(), emitter, operand.getType(), commonType);
      comparison.emitUnbox(emitter, commonType);
    }
    comparison.emitComparison(getLoc(), emitter, target);
  }

  /**
   * Jumps to target when the expression is false: && and || short-circuit, their operands jump
   * directly when they are Boolean expressions themselves.
   */
  private void emitJumpIfFalse(Emitter emitter, Label target) {
    if (op == BooleanOp.AND) {
      // Either operand being false jumps to target; falling through means both held.
      jumpIfFalse(emitter, left, target);
      jumpIfFalse(emitter, right, target);
    } else if (op == BooleanOp.OR) {
      Label isTrue = new Label();
      // The left operand of || is always evaluated to a Boolean value, even when it is itself a
      // BooleanExpression; a true left skips the right operand.
      left.emit(emitter);
      emitter.unbox(TypeInfos.BOOLEAN);
      emitter.emitJump(left.getLoc(), Opcodes.IFNE, isTrue);
      jumpIfFalse(emitter, right, target);
      emitter.emit(isTrue);
    } else {
      emitComparison(emitter, target);
    }
  }

  private static void jumpIfFalse(Emitter emitter, Expression operand, Label target) {
    // A nested BooleanExpression jumps directly without building a Boolean. Any other operand is
    // unboxed, and IFEQ jumps on 0, which is false.
    if (operand instanceof BooleanExpression) {
      ((BooleanExpression) operand).emitJumpIfFalse(emitter, target);
    } else {
      operand.emit(emitter);
      emitter.unbox(TypeInfos.BOOLEAN);
      emitter.emitJump(operand.getLoc(), Opcodes.IFEQ, target);
    }
  }

  private static boolean isNull(Expression operand) {
    // Only an operand whose type is the null type counts, so a variable that merely holds null is
    // compared by value.
    return TypeInfoEquivalence.isEquivalent(operand.getType(), InternalTypeInfos.NULL);
  }

  private static boolean isOrdered(TypeInfo type) {
    // Only these types accept ordering comparisons such as < and >=; any other type is limited to
    // equality.
    switch (type.getBasicType()) {
      case INTEGER:
      case LONG:
      case DOUBLE:
      case DECIMAL:
      case STRING:
      case ID:
      case DATE:
      case DATE_TIME:
      case TIME:
        return true;
      default:
        return false;
    }
  }

  /**
   * Where the code jumps when the expression is false; created on first use.
   */
  public Label getFalseLabel() {
    // The same label is returned until resetLabels, so every jump emitted through it shares one
    // target.
    if (falseLabel == null) {
      falseLabel = new Label();
    }
    return falseLabel;
  }

  /**
   * Forgets the false label, so a later emit gets a fresh one.
   */
  public void resetLabels() {
    falseLabel = null;
  }
}
