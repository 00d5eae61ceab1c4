/*
 * Turns a Java class into an Apex type whose methods and fields mirror the class's public
 * constructors, methods and fields, read by reflection. lookupClass finds a class by binary name;
 * createJava then builds the type and gives the builder functions that receive the finished type,
 * so every member can name it as its defining type. Each parameter, return and field type goes
 * through toType, which may build further Java types. The singleton holds no state.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Finds Java classes named in trusted Apex code and makes types of them.
 */
public final class JavaTypeInfoUtil {
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    private JavaTypeInfoUtil() {}

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    /**
     * The class of that binary name, not initialized, or null when there is none.
     */
    public Class<?> lookupClass(String name) {
        try {
            // Passing false loads the class without running its static initializers.
            return Class.forName(name, false, JavaTypeInfoUtil.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            // A LinkageError, such as a class whose dependencies fail to load, also yields null
            // rather than propagating.
            return null;
        }
    }

    public TypeInfo createJava(Class<?> clazz) {
        // For java.util.ArrayList the Apex name is "java.util.ArrayList" and the signature
        // "Ljava/util/ArrayList;"; interfaces get INTERFACE, anything else (enums included) CLASS,
        // and the type itself is always global.
        return JavaTypeInfo.builder()
                .setJavaType(clazz)
                .setApexName(clazz.getName())
                .setBytecodeName(TypeNameFactory.toBytecodeName(clazz))
                .setTypeSignature(Type.getDescriptor(clazz))
                .setBasicType(BasicType.JAVA)
                .setUnitType(clazz.isInterface() ? UnitType.INTERFACE : UnitType.CLASS)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setMethods(type -> createMethods(type, clazz))
                .setFields(type -> createFields(type, clazz))
                .build();
    }

    /**
     * The Apex type of a Java class: the built-in type of that bytecode name (String, Integer,
     * Object, void...), else a Java type.
     */
    private TypeInfo toType(Class<?> clazz) {
        TypeInfo known = TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(TypeNameFactory.toBytecodeName(clazz));
        // A miss builds a new Java type on every call; nothing here caches it.
        return known != null ? known : createJava(clazz);
    }

    /**
     * The public constructors and methods as built-in methods; of several methods with one
     * signature (e.g. bridges), the first is kept.
     */
    private MethodTable createMethods(TypeInfo type, Class<?> clazz) {
        MethodTable table = new StandardMethodTable();
        // A constructor becomes a non-static method named AsmMethod.INIT that returns void, marked
        // through setConstructor.
        for (Constructor<?> constructor : clazz.getConstructors()) {
            table.addNoDuplicatesAllowed(method(type, AsmMethod.INIT, TypeInfos.VOID, constructor.getParameterTypes(), false)
                    .setConstructor()
                    .build());
        }
        // getMethods yields the public methods the class declares and inherits, Object's among
        // them; each return type is mapped through toType.
        for (Method method : clazz.getMethods()) {
            table.addNoDuplicatesAllowed(method(type, method.getName(), toType(method.getReturnType()),
                    method.getParameterTypes(), Modifier.isStatic(method.getModifiers())).build());
        }
        return table.resolve();
    }

    private StandardMethodInfoBuilder method(TypeInfo type, String name, TypeInfo returnType, Class<?>[] parameterTypes, boolean isStatic) {
        // The builder is returned unbuilt so a constructor can add setConstructor before build; a
        // static member gets GLOBAL_STATIC, any other ONLY_GLOBAL.
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setName(name)
                .setReturnType(returnType)
                .setNamedParameterTypes(Arrays.stream(parameterTypes).map(this::toType).toArray(TypeInfo[]::new))
                .setModifiers(isStatic ? ModifierGroups.GLOBAL_STATIC : ModifierGroups.ONLY_GLOBAL)
                .setGenerated(Generated.BUILT_IN);
    }

    /**
     * The public fields, read with GETSTATIC or, from the object on the stack, GETFIELD.
     */
    private FieldTable createFields(TypeInfo type, Class<?> clazz) {
        FieldTable table = new StandardFieldTable();
        for (Field field : clazz.getFields()) {
            // One flag decides both the modifiers and the opcode, so a static field is always read
            // with GETSTATIC.
            boolean isStatic = Modifier.isStatic(field.getModifiers());
            // The emitted read uses the owner's bytecode name and the field's Java descriptor, so
            // a static int field MAX gives GETSTATIC of MAX with descriptor "I".
            table.add(DynamicFieldInfo.builder()
                    .setDefiningType(type)
                    .setName(field.getName())
                    .setType(toType(field.getType()))
                    .setModifiers(isStatic ? ModifierGroups.GLOBAL_STATIC : ModifierGroups.ONLY_GLOBAL)
                    .setLoadEmitter((emitter, info, context) -> emitter.emitField(context.loc,
                            isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, type.getBytecodeName(), field.getName(),
                            Type.getDescriptor(field.getType())))
                    .build());
        }
        return table.resolve();
    }
}
