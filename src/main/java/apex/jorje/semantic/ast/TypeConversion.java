package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Emits the conversion of the value on top of the operand stack from one Apex type to another.
 */
public final class TypeConversion {
    private TypeConversion() {
    }

    /**
     * Converts a value of type from, already known to be assignable, to type to.
     */
    public static void emit(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        throw new UnsupportedOperationException("TODO: emit the numeric widening (e.g. Integer to Long/Decimal) or "
                + "reference cast that turns a value of 'from' into 'to'; nothing when they are equivalent");
    }

    /**
     * Like emit, but for a target reached through a polymorphic assignment it adds a CHECKCAST to
     * the target type.
     */
    public static void emitOrCheckCast(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        throw new UnsupportedOperationException("TODO: emit the conversion as emit does, or a CHECKCAST to 'to' when "
                + "'from' is only polymorphically assignable (e.g. a query result to a single SObject)");
    }
}
