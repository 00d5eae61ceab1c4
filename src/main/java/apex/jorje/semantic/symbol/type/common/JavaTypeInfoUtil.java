package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;

import org.objectweb.asm.Type;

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
            return Class.forName(name, false, JavaTypeInfoUtil.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public TypeInfo createJava(Class<?> clazz) {
        return JavaTypeInfo.builder()
                .setJavaType(clazz)
                .setApexName(clazz.getName())
                .setBytecodeName(TypeNameFactory.toBytecodeName(clazz))
                .setTypeSignature(Type.getDescriptor(clazz))
                .setBasicType(BasicType.JAVA)
                .setUnitType(clazz.isInterface() ? UnitType.INTERFACE : UnitType.CLASS)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setMethods(type -> {
                    throw new UnsupportedOperationException("TODO: the public methods and constructors of the Java class, found by reflection, as built-in methods");
                })
                .setFields(type -> {
                    throw new UnsupportedOperationException("TODO: the public fields of the Java class, found by reflection");
                })
                .build();
    }
}
