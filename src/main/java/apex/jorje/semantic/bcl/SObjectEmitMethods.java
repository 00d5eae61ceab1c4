/*
 * Describes the calls generated code makes into the static helper type SOBJECT_METHODS for errors,
 * field reads and writes, single-row query results and select loops, plus a virtual
 * initializationCompleted call. Non-static SObject methods are not called on the row directly.
 * mapToStatic rewrites each one into a static call on SOBJECT_METHODS that takes the row as an
 * extra first argument. Fixed descriptors are built once, while descriptors that depend on a type
 * or method are built fresh on each call.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_BOOLEAN;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SOBJECT_METHODS;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

/* Class for SObject related methods */
public class SObjectEmitMethods {
    /**
     * ADD_ERROR_ONE and ADD_ERROR_TWO are addError overloads that differ only by a trailing
     * BOOLEAN, so the choice depends on how many arguments the call site pushes.
     */
    public static final AsmMethod ADD_ERROR_ONE = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
        .setFunction("addError")
        .setSignature(VOID, SOBJECT, STRING, STRING)
        .build();

    public static final AsmMethod ADD_ERROR_TWO = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
        .setFunction("addError")
        .setSignature(VOID, SOBJECT, STRING, STRING, BOOLEAN)
        .build();

    /**
     * Reads the field of that name from the SObject row.
     */
    public static final AsmMethod GET_FIELD = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
        .setFunction("getField")
        .setSignature(OBJECT, SOBJECT, STRING)
        .build();

    /**
     * Writes the value (second) to the field of that name (third) of the SObject row (first).
     */
    public static final AsmMethod PUT_FIELD = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
        .setFunction("putField")
        .setSignature(VOID, SOBJECT, OBJECT, STRING)
        .build();

    /**
     * The only row of a query result list (first), used as a single SObject; when it has no row,
     * null if lenient (second) and an error otherwise.
     */
    public static final AsmMethod GET_SINGLE_ROW = AsmMethod.builder()
        .invokeStatic()
        .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
        .setFunction("getSingleRow")
        .setSignature(SOBJECT, OBJECT, PRIMITIVE_BOOLEAN)
        .build();

    /**
     * The assertion compares by identity and runs only with assertions enabled. Without
     * assertions, any type passes straight into the second parameter of the signature.
     */
    public static AsmMethod getSObjectsSelectLoop(TypeInfo type) {
        assert type == STRING || type == OBJECT;

        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
            .setFunction("getSObjectsSelectLoop")
            .setSignature(OBJECT, SOBJECT, type)
            .build();
    }

    public static AsmMethod mapToStatic(MethodInfo method) {
        // A static method already carries its own call descriptor, so that descriptor is returned
        // unchanged.
        if (method.getModifiers().has(STATIC)) {
            return method.getAsmMethod();
        }

        // For an instance method, the receiver becomes the first parameter and the function is
        // named by the mangled canonical name. For example, an emit signature (STRING) returning
        // BOOLEAN becomes a static call with parameters (SOBJECT, STRING) returning BOOLEAN.
        Signature emitSignature = method.getEmitSignature();
        return AsmMethod.builder()
            .setOpcode(Opcodes.INVOKESTATIC)
            .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
            .setFunction(MethodNameMangler.getMangledCanonicalName(method))
            .setSignature(
                emitSignature.getReturnType(),
                MoreLists.prependList(SOBJECT, emitSignature.getParameterTypes())
            )
            .build();
    }

    /**
     * Unlike the other descriptors here, this is a virtual call dispatched on the given type, with
     * no parameters and a VOID return.
     */
    public static AsmMethod initializationCompleted(TypeInfo type) {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeMethodName(type)
            .setFunction("initializationCompleted")
            .setSignature(VOID)
            .build();
    }
}
