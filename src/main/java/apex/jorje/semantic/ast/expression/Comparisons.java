package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

/**
 * The comparisons of the Boolean operators, chosen by the operands' common type.
 */
public final class Comparisons {
  /**
   * String equality that respects case (switch values); == on Strings ignores case.
   */
  public static final Comparison CASE_SENSITIVE_STRING_COMPARISON =
      new Comparison() {
        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
          // Strings are compared as references to String objects: nothing to unbox.
        }

        @Override
        public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
          throw new UnsupportedOperationException(
              "TODO: call String.equals on the two Strings and IFEQ to falseLabel");
        }
      };

  private Comparisons() {}

  /**
   * The comparison of op for operands converted to commonType.
   */
  public static Comparison get(TypeInfo commonType, BooleanOp op) {
    throw new UnsupportedOperationException(
        "TODO: pick by commonType's basic type and op: primitive compares for numbers, "
            + "case-insensitive String compare, compareTo for Date/Time, reference or equals for "
            + "objects (=== and !== by reference)");
  }
}
