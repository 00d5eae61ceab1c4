/*
 * Builds the method tables for exception types. Both public factories hand Initializers.memoize a
 * lambda that calls create with the requested type. create lists seven instance methods defined on
 * that type and, when asked, four constructors. It then passes the list to MethodTableFactory with
 * a fresh StandardMethodTable. The helpers method and constructor return unbuilt builders already
 * set with the defining type and the built-in marking, so create only adds names, return types and
 * parameter types before calling build.
 */
package apex.jorje.semantic.bcl;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in methods of exception types, defined on the type each table is made for. Exceptions
 * that can be created also get the four constructors: (), (message), (cause), (message, cause).
 */
public final class ExceptionMethods {
    private ExceptionMethods() {}

    /**
     * Passing true makes create append the four constructors after the seven methods.
     */
    public static Initializer<MethodTable, TypeInfo> methodsWithConstructors() {
        return Initializers.memoize(type -> create(type, true));
    }

    /**
     * Gives the same seven methods without constructors, for exception types that code may not
     * create itself.
     */
    public static Initializer<MethodTable, TypeInfo> methodsWithNoConstructors() {
        return Initializers.memoize(type -> create(type, false));
    }

    private static MethodTable create(TypeInfo type, boolean withConstructors) {
        // Methods go into the list in the order they are added, so the constructors always come
        // after the seven methods.
        List<MethodInfo> methods = new ArrayList<>();
        methods.add(method(type, "getMessage", TypeInfos.STRING).build());
        methods.add(method(type, "setMessage", TypeInfos.VOID).setNamedParameterTypes(TypeInfos.STRING).build());
        // getCause and initCause use the base EXCEPTION type rather than the table's own type, so
        // any exception can be a cause.
        methods.add(method(type, "getCause", TypeInfos.EXCEPTION).build());
        methods.add(method(type, "initCause", TypeInfos.VOID).setNamedParameterTypes(TypeInfos.EXCEPTION).build());
        methods.add(method(type, "getLineNumber", TypeInfos.INTEGER).build());
        methods.add(method(type, "getStackTraceString", TypeInfos.STRING).build());
        methods.add(method(type, "getTypeName", TypeInfos.STRING).build());
        if (withConstructors) {
            methods.add(constructor(type).build());
            methods.add(constructor(type).setNamedParameterTypes(TypeInfos.STRING).build());
            methods.add(constructor(type).setNamedParameterTypes(TypeInfos.EXCEPTION).build());
            methods.add(constructor(type).setNamedParameterTypes(TypeInfos.STRING, TypeInfos.EXCEPTION).build());
        }
        return MethodTableFactory.newMethodTable(new StandardMethodTable(), methods);
    }

    /**
     * Regular methods get GLOBAL_VIRTUAL, unlike constructors, which get ONLY_GLOBAL.
     */
    private static StandardMethodInfoBuilder method(TypeInfo type, String name, TypeInfo returnType) {
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setGenerated(Generated.BUILT_IN)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
                .setName(name)
                .setReturnType(returnType);
    }

    /**
     * No return type is set, and the name is the JVM constructor name <init>, not the type's name.
     */
    private static StandardMethodInfoBuilder constructor(TypeInfo type) {
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setGenerated(Generated.BUILT_IN)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setConstructor()
                .setName("<init>");
    }
}
