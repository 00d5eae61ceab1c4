package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DCMPG;
import static org.objectweb.asm.Opcodes.DCMPL;
import static org.objectweb.asm.Opcodes.DUP_X1;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFGE;
import static org.objectweb.asm.Opcodes.IFGT;
import static org.objectweb.asm.Opcodes.IFLE;
import static org.objectweb.asm.Opcodes.IFLT;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.IF_ACMPEQ;
import static org.objectweb.asm.Opcodes.IF_ACMPNE;
import static org.objectweb.asm.Opcodes.IF_ICMPEQ;
import static org.objectweb.asm.Opcodes.LCMP;
import static org.objectweb.asm.Opcodes.SWAP;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DateEmitMethods;
import apex.jorje.semantic.bcl.DateTimeEmitMethods;
import apex.jorje.semantic.bcl.DecimalEmitMethods;
import apex.jorje.semantic.bcl.IdEmitMethods;
import apex.jorje.semantic.bcl.TimeEmitMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.function.BiConsumer;

import org.objectweb.asm.Label;

/**
 * The comparisons of the Boolean operators, chosen by the operands' common type. Numbers are
 * ordered as primitives; Decimal, Date, Datetime, Time and Id through their runtime compareTo;
 * Strings ignore case; equality of anything else is null-safe Object equality, and === and !==
 * compare references.
 */
public final class Comparisons {
  private static final AsmMethod OBJECTS_EQUALS =
      method(false, "java/util/Objects", "equals", InternalTypeInfos.PRIMITIVE_BOOLEAN,
          TypeInfos.OBJECT, TypeInfos.OBJECT);
  private static final AsmMethod STRING_EQUALS =
      method(true, "java/lang/String", "equals", InternalTypeInfos.PRIMITIVE_BOOLEAN, TypeInfos.OBJECT);
  private static final AsmMethod STRING_EQUALS_IGNORE_CASE =
      method(true, "java/lang/String", "equalsIgnoreCase", InternalTypeInfos.PRIMITIVE_BOOLEAN,
          TypeInfos.STRING);
  private static final AsmMethod STRING_COMPARE_IGNORE_CASE =
      method(true, "java/lang/String", "compareToIgnoreCase", InternalTypeInfos.PRIMITIVE_INTEGER,
          TypeInfos.STRING);
  private static final BiConsumer<Location, Emitter> NOTHING = (loc, emitter) -> {};

  /**
   * String equality that respects case (switch values); == on Strings ignores case.
   */
  public static final Comparison CASE_SENSITIVE_STRING_COMPARISON =
      of(false, IFEQ, (loc, emitter) -> emitter.emit(loc, STRING_EQUALS));

  private Comparisons() {}

  /**
   * The comparison of op for operands converted to commonType.
   */
  public static Comparison get(TypeInfo commonType, BooleanOp op) {
    if (op == BooleanOp.TRIPLE_EQUAL || op == BooleanOp.NOT_TRIPLE_EQUAL) {
      return of(false, op == BooleanOp.TRIPLE_EQUAL ? IF_ACMPNE : IF_ACMPEQ, NOTHING);
    }
    boolean equality = isEquality(op);
    switch (commonType.getBasicType()) {
      case INTEGER:
        if (!equality) {
          return of(true, zeroJump(op) + IF_ICMPEQ - IFEQ, NOTHING);
        }
        break;
      case LONG:
        if (!equality) {
          return of(true, zeroJump(op), (loc, emitter) -> emitter.emit(loc, LCMP));
        }
        break;
      case DOUBLE:
        if (!equality) {
          // NaN makes every ordering false: DCMPG gives 1 for < and <=, DCMPL -1 for > and >=.
          int compare = op == BooleanOp.LESS_THAN || op == BooleanOp.LESS_THAN_EQUAL ? DCMPG : DCMPL;
          return of(true, zeroJump(op), (loc, emitter) -> emitter.emit(loc, compare));
        }
        break;
      case DECIMAL:
        return compareTo(op, DecimalEmitMethods.COMPARE_TO);
      case DATE:
        return compareTo(op, DateEmitMethods.COMPARE_TO);
      case DATE_TIME:
        return compareTo(op, DateTimeEmitMethods.COMPARE_TO);
      case TIME:
        return compareTo(op, TimeEmitMethods.COMPARE_TO);
      case ID:
        // The flag asks for an ordering, for which both Ids must reference one object type.
        return of(false, zeroJump(op), (loc, emitter) -> {
          emitter.push(loc, !equality);
          emitter.box(TypeInfos.BOOLEAN);
          emitter.emit(loc, IdEmitMethods.COMPARE_TO);
          emitter.unbox(TypeInfos.INTEGER);
        });
      case STRING:
        return equality
            ? of(false, booleanJump(op), Comparisons::emitEqualsIgnoreCase)
            : of(false, zeroJump(op), (loc, emitter) -> emitter.emit(loc, STRING_COMPARE_IGNORE_CASE));
      default:
        break;
    }
    if (!equality) {
      throw new UnexpectedCodePathException("no ordering for " + commonType);
    }
    return of(false, booleanJump(op), (loc, emitter) -> emitter.emit(loc, OBJECTS_EQUALS));
  }

  static boolean isEquality(BooleanOp op) {
    return op == BooleanOp.DOUBLE_EQUAL || op == BooleanOp.NOT_EQUAL || op == BooleanOp.ALT_NOT_EQUAL;
  }

  /**
   * The jump taken when the comparison fails, for a boolean that is true when equal.
   */
  private static int booleanJump(BooleanOp op) {
    return op == BooleanOp.DOUBLE_EQUAL ? IFEQ : IFNE;
  }

  /**
   * The jump taken when the comparison fails, for an int compared against 0 (a compareTo result).
   */
  private static int zeroJump(BooleanOp op) {
    switch (op) {
      case DOUBLE_EQUAL:
        return IFNE;
      case NOT_EQUAL:
      case ALT_NOT_EQUAL:
        return IFEQ;
      case LESS_THAN:
        return IFGE;
      case GREATER_THAN:
        return IFLE;
      case LESS_THAN_EQUAL:
        return IFGT;
      case GREATER_THAN_EQUAL:
        return IFLT;
      default:
        throw new UnexpectedCodePathException("not a comparison: " + op);
    }
  }

  /**
   * A runtime compareTo, whose boxed Integer result is compared against 0.
   */
  private static Comparison compareTo(BooleanOp op, AsmMethod compareTo) {
    return of(false, zeroJump(op), (loc, emitter) -> {
      emitter.emit(loc, compareTo);
      emitter.unbox(TypeInfos.INTEGER);
    });
  }

  /**
   * a b -> a.equalsIgnoreCase(b), or when a is null whether b is null too.
   */
  private static void emitEqualsIgnoreCase(Location loc, Emitter emitter) {
    Label aNull = new Label();
    Label done = new Label();
    emitter.emit(loc, SWAP);
    emitter.emit(loc, DUP_X1);
    emitter.emitJump(loc, IFNULL, aNull);
    emitter.emit(loc, STRING_EQUALS_IGNORE_CASE);
    emitter.emitJump(loc, GOTO, done);
    emitter.emit(aNull);
    emitter.emit(loc, OBJECTS_EQUALS);
    emitter.emit(done);
  }

  /**
   * Unboxes each operand when asked, then runs compute on the two operands and jumps to the false
   * label with failJump.
   */
  private static Comparison of(
      boolean unbox, int failJump, BiConsumer<Location, Emitter> compute) {
    return new Comparison() {
      @Override
      public void emitUnbox(Emitter emitter, TypeInfo type) {
        if (unbox) {
          emitter.unbox(type);
        }
      }

      @Override
      public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
        compute.accept(loc, emitter);
        emitter.emitJump(loc, failJump, falseLabel);
      }
    };
  }

  /**
   * A call of a runtime (or Java) method of the class named owner, static or virtual.
   */
  static AsmMethod method(
      boolean virtual, String owner, String name, TypeInfo returnType, TypeInfo... params) {
    AsmMethod.Builder builder = AsmMethod.builder();
    return (virtual ? builder.invokeVirtual() : builder.invokeStatic())
        .setDefiningTypeName(owner)
        .setFunction(name)
        .setSignature(returnType, params)
        .build();
  }
}
