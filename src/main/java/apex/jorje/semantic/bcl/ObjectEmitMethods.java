/*
 * Builds descriptors for equals, hashCode and constructor calls in generated bytecode, and the
 * built-in method table for the root of user classes. Constructor descriptors are made fresh on
 * each call, from either a type's bytecode method name or a raw internal name. They use a shared
 * void, no-parameter signature or the given parameter types. Every equals and hashCode descriptor
 * here uses invokeSpecial. The JAVA_ pair uses primitive boolean and int in its signatures, while
 * the bridge pair uses the boxed BOOLEAN and INTEGER types.
 */
package apex.jorje.semantic.bcl;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.EmitSignatureFactory;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_BOOLEAN;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

/**
 * Contains information about Object methods
 */
public class ObjectEmitMethods {
    public static final AsmMethod JAVA_EQUALS = AsmMethod.builder()
        .invokeSpecial()
        .setDefiningTypeAsBytecodeMethodName(OBJECT)
        .setFunction("equals")
        .setSignature(PRIMITIVE_BOOLEAN, OBJECT)
        .build();
    public static final AsmMethod JAVA_HASH_CODE = AsmMethod.builder()
        .invokeSpecial()
        .setDefiningTypeAsBytecodeMethodName(OBJECT)
        .setFunction("hashCode")
        .setSignature(PRIMITIVE_INTEGER)
        .build();

    /**
     * These signatures are shared by every descriptor built below, so each request repeats only
     * the builder call. CONSTRUCTOR_SIGNATURE has return type VOID and no parameters.
     */
    private static final Signature CONSTRUCTOR_SIGNATURE = EmitSignatureFactory.create(VOID);
    private static final Signature EQUALS_BRIDGE_SIGNATURE = EmitSignatureFactory.create(BOOLEAN, OBJECT);
    private static final Signature HASH_CODE_BRIDGE_SIGNATURE = EmitSignatureFactory.create(INTEGER);

    /**
     * The method table of ApexObject, the root of user classes: only a global no-arg constructor.
     */
    public static Initializer<MethodTable, TypeInfo> apexObjectMethods() {
        // The lambda builds one table per type it is applied to, and the table's single entry
        // takes that type as its defining type. The entry is marked Generated.BUILT_IN, so one
        // lambda serves every root type.
        return Initializers.memoize(type -> MethodTableFactory.newMethodTable(StandardMethodInfo.builder()
            .setDefiningType(type)
            .setGenerated(Generated.BUILT_IN)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setConstructor()
            .setName(AsmMethod.INIT)
            .build()));
    }

    /**
     * Delegates with the type's bytecode method name, so constructor(type) and
     * constructor(type.getBytecodeMethodName()) give descriptors with the same contents.
     */
    public static AsmMethod constructor(TypeInfo type) {
        return constructor(type.getBytecodeMethodName());
    }

    /**
     * A new descriptor is built on every call. "<init>" is the JVM name for a constructor, and
     * invokeSpecial is the opcode the JVM requires to call one.
     */
    public static AsmMethod constructor(String definingType) {
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningTypeName(definingType)
            .setFunction("<init>")
            .setSignature(CONSTRUCTOR_SIGNATURE)
            .build();
    }

    public static AsmMethod constructor(TypeInfo type, TypeInfo... params) {
        return constructor(type.getBytecodeMethodName(), params);
    }

    /**
     * With an empty params array this yields a VOID, no-parameter signature like the
     * single-argument overload. It is built through setSignature(VOID, params) rather than the
     * shared CONSTRUCTOR_SIGNATURE.
     */
    public static AsmMethod constructor(String definingType, TypeInfo... params) {
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningTypeName(definingType)
            .setFunction("<init>")
            .setSignature(VOID, params)
            .build();
    }

    /* Need to use INVOKE_SPECIAL in order to ensure we invoked
       the current version of "equals" and not some specific extended implementation of equals */
    public static AsmMethod equalsBridge(TypeInfo classType, String function) {
        // The name check is case-insensitive and runs only with assertions enabled. The function
        // string is then used exactly as given, so its casing reaches the emitted call. The
        // resulting descriptor calls classType's method with one OBJECT argument and a BOOLEAN
        // result.
        assert "equals".equalsIgnoreCase(function) : "not equals: " + function;
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningTypeAsBytecodeMethodName(classType)
            .setFunction(function)
            .setSignature(EQUALS_BRIDGE_SIGNATURE)
            .build();
    }

    public static AsmMethod hashCodeBridge(TypeInfo classType, String function) {
        // Follows the same pattern as equalsBridge: an assertion-only, case-insensitive name
        // check, then an invokeSpecial descriptor with an INTEGER return and no parameters.
        assert "hashCode".equalsIgnoreCase(function) : "not hashcode: " + function;
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningTypeAsBytecodeMethodName(classType)
            .setFunction(function)
            .setSignature(HASH_CODE_BRIDGE_SIGNATURE)
            .build();
    }
}
