package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

/**
 * How two values of one type are compared: each operand is unboxed as needed, then the
 * comparison jumps to falseLabel when it does not hold.
 */
public interface Comparison {
  void emitUnbox(Emitter emitter, TypeInfo type);

  void emitComparison(Location loc, Emitter emitter, Label falseLabel);
}
