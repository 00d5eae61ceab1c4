package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DecimalEmitMethods;
import apex.jorje.semantic.bcl.DoubleEmitMethods;
import apex.jorje.semantic.bcl.IdEmitMethods;
import apex.jorje.semantic.bcl.LongEmitMethods;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import org.objectweb.asm.Opcodes;

/**
 * Emits the conversion of the value on top of the operand stack from one Apex type to another.
 * Values are object references, so only a numeric conversion (Integer to Long, Double or Decimal,
 * Long to Double or Decimal, Double to Decimal and back), a String becoming an Id and back or a
 * query result list standing for its single row needs a call; any other assignable value is
 * already of a fitting class.
 */
public final class TypeConversion {
    /**
     * Objects.toString(value, null): the String of an Id's value (its toString, as a concatenation
     * has it), null for a null Id.
     */
    private static final AsmMethod OBJECTS_TO_STRING = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeName("java/util/Objects")
        .setFunction("toString")
        .setSignature(TypeInfos.STRING, TypeInfos.OBJECT, TypeInfos.STRING)
        .build();

    private TypeConversion() {
    }

    /**
     * Converts a value of type from, already known to be assignable, to type to.
     */
    public static void emit(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        if (CollectionTypeInfoUtil.isQueryResultList(from) && to.getBasicType() == BasicType.SOBJECT) {
            emitter.push(loc, false);
            emitter.emit(loc, SObjectEmitMethods.GET_SINGLE_ROW);
            emitter.emitType(loc, Opcodes.CHECKCAST, to);
            return;
        }
        if (from.getBasicType() == BasicType.ID && to.getBasicType() == BasicType.STRING) {
            emitter.emit(loc, Opcodes.ACONST_NULL);
            emitter.emit(loc, OBJECTS_TO_STRING);
            return;
        }
        AsmMethod conversion = conversion(from.getBasicType(), to.getBasicType());
        if (conversion != null) {
            emitter.emit(loc, conversion);
        }
    }

    /**
     * Like emit, but for a target reached through a polymorphic assignment it adds a CHECKCAST to
     * the target type.
     */
    public static void emitOrCheckCast(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        if (Distance.get().canAssign(emitter.getTypeStack().peek().getType(), from, to)) {
            emit(loc, emitter, from, to);
        } else {
            emitter.emitType(loc, Opcodes.CHECKCAST, to);
        }
    }

    private static AsmMethod conversion(BasicType from, BasicType to) {
        switch (to) {
            case LONG:
                return from == BasicType.INTEGER ? LongEmitMethods.VALUE_OF_NULL_OK_INTEGER : null;
            case DOUBLE:
                return from == BasicType.INTEGER ? DoubleEmitMethods.VALUE_OF_NULL_OK_INTEGER
                    : from == BasicType.LONG ? DoubleEmitMethods.VALUE_OF_NULL_OK_LONG
                    : from == BasicType.DECIMAL ? DecimalEmitMethods.DOUBLE_VALUE : null;
            case DECIMAL:
                return from == BasicType.INTEGER ? DecimalEmitMethods.VALUE_OF_NULL_OK
                    : from == BasicType.LONG ? DecimalEmitMethods.VALUE_OF_NULL_OK_LONG
                    : from == BasicType.DOUBLE ? DecimalEmitMethods.VALUE_OF_NULL_OK_DOUBLE : null;
            case ID:
                return from == BasicType.STRING ? IdEmitMethods.VALUE_OF_NULL_OK : null;
            default:
                return null;
        }
    }
}
