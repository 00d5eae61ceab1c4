/*
 * Types and emits arithmetic, bitwise and shift operators on two operands. Validation asks
 * Operation.of how the operator applies to the two operand types and keeps the result. At emit
 * time that Operation chooses how each operand is converted and which JVM instruction or runtime
 * call combines them. Compound assignment builds Operation too, calling emitLeft, emitRight and
 * emitOperation one by one so it can load the target itself. Numbers widen along NUMBERS; JVM
 * arithmetic runs on unboxed values and boxes its result, while Decimal, Date, Time and Datetime
 * use runtime methods on boxed values.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DateEmitMethods;
import apex.jorje.semantic.bcl.DateTimeEmitMethods;
import apex.jorje.semantic.bcl.DecimalEmitMethods;
import apex.jorje.semantic.bcl.TimeEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * left op right for arithmetic, bitwise and shift operators (+ also concatenates strings).
 */
public class BinaryExpression extends Expression {
  /**
   * The numeric types from the lowest to the highest; an operation is done in the higher one.
   */
  private static final List<TypeInfo> NUMBERS =
      ImmutableList.of(TypeInfos.INTEGER, TypeInfos.LONG, TypeInfos.DOUBLE, TypeInfos.DECIMAL);
  /**
   * Concatenation turns each operand into a String with valueOf, then joins the two with concat
   * called on the left string.
   */
  private static final AsmMethod STRING_VALUE_OF = Comparisons.method(
      false, "java/lang/String", "valueOf", TypeInfos.STRING, TypeInfos.OBJECT);
  private static final AsmMethod STRING_CONCAT = Comparisons.method(
      true, "java/lang/String", "concat", TypeInfos.STRING, TypeInfos.STRING);

  private final Expression left;
  private final BinaryOp op;
  private final Expression right;
  /**
   * Null until validate succeeds; emit dereferences it, so emit must follow a successful validate.
   */
  private Operation operation;

  public BinaryExpression(AstNode definingNode, Expr.BinaryExpr expr) {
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
    if (scope.getErrors().isInvalid(left, right)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    // A null result means the operator does not apply to these two types, for example % on a
    // Decimal, which has no runtime method.
    operation = Operation.of(op, left.getType(), right.getType());
    if (operation == null) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.operand.types",
          op, left.getType(), right.getType()));
      return;
    }
    // The result type comes from the operation: Integer + Long gives Long, and String + anything
    // gives String.
    setType(operation.type);
  }

  @Override
  public void emit(Emitter emitter) {
    operation.emit(getLoc(), emitter, left, right);
  }

  static boolean isNumeric(TypeInfo type) {
    return rank(type) >= 0;
  }

  /**
   * The index of the type's basic type in NUMBERS, so Integer is 0 and Decimal is 3; -1 marks a
   * non-numeric type.
   */
  private static int rank(TypeInfo type) {
    for (int i = 0; i < NUMBERS.size(); i++) {
      if (NUMBERS.get(i).getBasicType() == type.getBasicType()) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Negates the number of type on the stack, leaving the same type.
   */
  static void emitNegate(Location loc, Emitter emitter, TypeInfo type) {
    // Decimal has no JVM arithmetic and is negated by a runtime call. Other types are unboxed,
    // negated with INEG, LNEG or DNEG as getOpcode picks for the primitive, and boxed again.
    if (type.getBasicType() == BasicType.DECIMAL) {
      emitter.emit(loc, DecimalEmitMethods.NEGATE);
    } else {
      emitter.unbox(type);
      emitter.emit(loc, primitive(type).getOpcode(Opcodes.INEG));
      emitter.box(type);
    }
  }

  /**
   * Every type other than Long and Double maps to int, so Boolean and Integer operands both use
   * the int forms of the opcodes.
   */
  private static Type primitive(TypeInfo type) {
    switch (type.getBasicType()) {
      case LONG:
        return Type.LONG_TYPE;
      case DOUBLE:
        return Type.DOUBLE_TYPE;
      default:
        return Type.INT_TYPE;
    }
  }

  /**
   * How an operator applies to two operand types: what each operand is converted to, the result
   * type and the instructions (JVM arithmetic on unboxed values, or a runtime call on boxed ones).
   * Shared by binary, compound assignment, increment and decrement expressions.
   */
  static final class Operation {
    private final TypeInfo leftType;
    private final TypeInfo rightType;
    private final TypeInfo type;
    private final boolean concat;
    /**
     * The JVM instruction on unboxed operands, or 0 for a runtime call.
     */
    private final int opcode;
    private final AsmMethod method;
    /**
     * Subtraction of a Date, Datetime or Time adds the negated amount.
     */
    private final boolean negateRight;

    private Operation(TypeInfo leftType, TypeInfo rightType, TypeInfo type, boolean concat,
        int opcode, AsmMethod method, boolean negateRight) {
      this.leftType = leftType;
      this.rightType = rightType;
      this.type = type;
      this.concat = concat;
      this.opcode = opcode;
      this.method = method;
      this.negateRight = negateRight;
    }

    /**
     * The operation of op on the two types, or null when op does not apply to them.
     */
    static Operation of(BinaryOp op, TypeInfo left, TypeInfo right) {
      BasicType leftBasic = left.getBasicType();
      BasicType rightBasic = right.getBasicType();
      if (op == BinaryOp.ADDITION
          && (leftBasic == BasicType.STRING || rightBasic == BasicType.STRING)) {
        return new Operation(left, right, TypeInfos.STRING, true, 0, STRING_CONCAT, false);
      }
      switch (op) {
        case ADDITION:
        case SUBTRACTION:
          boolean negate = op == BinaryOp.SUBTRACTION;
          // Subtraction reuses the add methods with negateRight set: Date - 3 pushes -3 and calls
          // ADD_DAYS. The result keeps the left operand's type.
          if (leftBasic == BasicType.DATE && rightBasic == BasicType.INTEGER) {
            return new Operation(left, right, left, false, 0, DateEmitMethods.ADD_DAYS, negate);
          } else if (leftBasic == BasicType.TIME && rightBasic == BasicType.INTEGER) {
            return new Operation(left, right, left, false, 0, TimeEmitMethods.ADD_MILLISECONDS,
                negate);
          } else if (leftBasic == BasicType.DATE_TIME && isNumeric(right)) {
            // The Datetime day amount is converted to Double, even from an Integer or a Decimal,
            // so fractional days are kept.
            return new Operation(left, TypeInfos.DOUBLE, left, false, 0,
                DateTimeEmitMethods.ADD_DAYS, negate);
          }
          return arithmetic(op, left, right);
        case MULTIPLICATION:
        case DIVISION:
        case MODULO:
          return arithmetic(op, left, right);
        case LEFT_SHIFT:
        case RIGHT_SHIFT:
        case UNSIGNED_RIGHT_SHIFT:
          // A shift keeps the left operand's type and opcode: Integer << Long is an Integer ISHL,
          // and emitRight narrows the Long distance to int.
          return isIntegral(left) && isIntegral(right)
              ? new Operation(left, right, left, false, opcode(op, left), null, false)
              : null;
        default:
          // Boolean &, | and ^ run as the int forms of the opcodes on the unboxed values.
          if (leftBasic == BasicType.BOOLEAN && rightBasic == BasicType.BOOLEAN) {
            return new Operation(left, right, left, false, opcode(op, left), null, false);
          }
          // Integral bitwise operands both widen: Integer | Long converts the Integer to Long and
          // emits LOR.
          TypeInfo wider = wider(left, right);
          return isIntegral(left) && isIntegral(right)
              ? new Operation(wider, wider, wider, false, opcode(op, wider), null, false)
              : null;
      }
    }

    /**
     * Both operands convert to the wider numeric type. Integer * Double converts both to Double,
     * unboxes them and emits DMUL; only a Decimal result uses a runtime method.
     */
    private static Operation arithmetic(BinaryOp op, TypeInfo left, TypeInfo right) {
      if (!isNumeric(left) || !isNumeric(right)) {
        return null;
      }
      TypeInfo wider = wider(left, right);
      if (wider.getBasicType() != BasicType.DECIMAL) {
        return new Operation(wider, wider, wider, false, opcode(op, wider), null, false);
      }
      AsmMethod method = decimalMethod(op);
      return method == null ? null : new Operation(wider, wider, wider, false, 0, method, false);
    }

    private static AsmMethod decimalMethod(BinaryOp op) {
      switch (op) {
        case ADDITION:
          return DecimalEmitMethods.ADD;
        case SUBTRACTION:
          return DecimalEmitMethods.SUBTRACT;
        case MULTIPLICATION:
          return DecimalEmitMethods.MULTIPLY;
        case DIVISION:
          return DecimalEmitMethods.DIVIDE;
        default:
          return null;
      }
    }

    /**
     * The int opcode is chosen first, and Type.getOpcode shifts it to the long or double form, so
     * IADD on a Long becomes LADD. The default branch gives the XOR form.
     */
    private static int opcode(BinaryOp op, TypeInfo type) {
      int intOpcode;
      switch (op) {
        case ADDITION:
          intOpcode = Opcodes.IADD;
          break;
        case SUBTRACTION:
          intOpcode = Opcodes.ISUB;
          break;
        case MULTIPLICATION:
          intOpcode = Opcodes.IMUL;
          break;
        case DIVISION:
          intOpcode = Opcodes.IDIV;
          break;
        case MODULO:
          intOpcode = Opcodes.IREM;
          break;
        case LEFT_SHIFT:
          intOpcode = Opcodes.ISHL;
          break;
        case RIGHT_SHIFT:
          intOpcode = Opcodes.ISHR;
          break;
        case UNSIGNED_RIGHT_SHIFT:
          intOpcode = Opcodes.IUSHR;
          break;
        case BITWISE_AND:
          intOpcode = Opcodes.IAND;
          break;
        case BITWISE_OR:
          intOpcode = Opcodes.IOR;
          break;
        default:
          intOpcode = Opcodes.IXOR;
          break;
      }
      return primitive(type).getOpcode(intOpcode);
    }

    private static boolean isIntegral(TypeInfo type) {
      return type.getBasicType() == BasicType.INTEGER || type.getBasicType() == BasicType.LONG;
    }

    /**
     * Takes the higher rank of the two: Integer (0) with Decimal (3) gives Decimal.
     */
    private static TypeInfo wider(TypeInfo left, TypeInfo right) {
      return NUMBERS.get(Math.max(rank(left), rank(right)));
    }

    TypeInfo getType() {
      return type;
    }

    /**
     * Emits both operands, each converted as the operation needs, and the operation.
     */
    void emit(Location loc, Emitter emitter, Expression left, Expression right) {
      // Each operand is converted straight after it is emitted, while it is on top of the stack,
      // so the left one is final before the right one is pushed.
      left.emit(emitter);
      emitLeft(loc, emitter, left.getType());
      right.emit(emitter);
      emitRight(loc, emitter, right.getType());
      emitOperation(loc, emitter);
    }

    /**
     * Converts the left operand, of type from, on top of the stack.
     */
    void emitLeft(Location loc, Emitter emitter, TypeInfo from) {
      convert(loc, emitter, from, leftType);
    }

    /**
     * Converts the right operand, of type from, on top of the stack (above the left one).
     */
    void emitRight(Location loc, Emitter emitter, TypeInfo from) {
      convert(loc, emitter, from, rightType);
      // Negation comes after conversion, so a Datetime amount is negated as a Double with DNEG.
      if (negateRight) {
        emitNegate(loc, emitter, rightType);
      }
      // A shift distance is an int.
      if (opcode >= Opcodes.ISHL && opcode <= Opcodes.LUSHR
          && rightType.getBasicType() == BasicType.LONG) {
        // ISHL through LUSHR are the six int and long shift opcodes in one range, so this
        // narrowing applies to shifts only, never to arithmetic on Long values.
        emitter.emit(loc, Opcodes.L2I);
      }
    }

    /**
     * Runs the operation on the two converted operands, leaving the boxed result of the type.
     */
    void emitOperation(Location loc, Emitter emitter) {
      // Opcode 0 means a runtime call on boxed operands that already returns a boxed result; JVM
      // instructions leave a primitive that needs boxing to the result type.
      if (opcode == 0) {
        emitter.emit(loc, method);
      } else {
        emitter.emit(loc, opcode);
        emitter.box(type);
      }
    }

    private void convert(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
      // For concatenation each operand goes through valueOf whatever its type, and the target type
      // is ignored.
      if (concat) {
        emitter.emit(loc, STRING_VALUE_OF);
        return;
      }
      // Datetime arithmetic takes its days as a Double, also from a Decimal.
      if (from.getBasicType() == BasicType.DECIMAL && to.getBasicType() == BasicType.DOUBLE) {
        emitter.emit(loc, DecimalEmitMethods.DOUBLE_VALUE);
      } else {
        TypeConversion.emit(loc, emitter, from, to);
      }
      // Operands are unboxed only for a JVM instruction; runtime methods take boxed values.
      if (opcode != 0) {
        emitter.unbox(to);
      }
    }
  }
}
