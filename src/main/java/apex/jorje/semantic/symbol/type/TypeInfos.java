/*
 * Defines as static constants the built-in types Apex code names directly: void, Object, the
 * scalar value types, SObject, Currency, Exception and the generic roots List, Set and Map.
 * Scalars go through scalar and the three collections through collection, and every constant is
 * built resolved. Static fields initialise in text order. Cross references to InternalTypeInfos
 * and to OBJECT inside the collection parents sit in lambdas, so they are read only when the
 * function is called.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

import com.google.common.collect.ImmutableList;

/**
 * The public built-in Apex types, all in the System namespace. Bytecode names are the JVM classes
 * the values have at runtime. TypeInfoTables reads these fields by reflection.
 */
public final class TypeInfos {
    /**
     * VOID is named through setApexBytecodeName and carries an explicit JVM descriptor. Like every
     * ScalarTypeInfo constant here, it is finished with setResolvedDefaults and build instead of
     * buildResolved.
     */
    public static final TypeInfo VOID = ScalarTypeInfo.builder()
            .setApexBytecodeName("void")
            .setTypeSignature("V")
            .setBasicType(BasicType.VOID)
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setResolvedDefaults()
            .build();
    /** The root of every type: it has no super type. */
    public static final TypeInfo OBJECT = StandardTypeInfoImpl.builder()
            .setApexName("Object")
            .setBytecodeName("java/lang/Object")
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(type -> ParentTableFactory.create(null))
            .buildResolved();
    /**
     * Bytecode names are the runtime JVM classes: Boolean through String use java.lang or
     * java.math classes, and the others use classes under PackageNames.BUILT_IN.
     */
    public static final TypeInfo BOOLEAN = scalar("Boolean", "java/lang/Boolean", BasicType.BOOLEAN);
    public static final TypeInfo INTEGER = scalar("Integer", "java/lang/Integer", BasicType.INTEGER);
    public static final TypeInfo LONG = scalar("Long", "java/lang/Long", BasicType.LONG);
    public static final TypeInfo DOUBLE = scalar("Double", "java/lang/Double", BasicType.DOUBLE);
    public static final TypeInfo DECIMAL = scalar("Decimal", "java/math/BigDecimal", BasicType.DECIMAL);
    public static final TypeInfo STRING = scalar("String", "java/lang/String", BasicType.STRING);
    public static final TypeInfo ID = scalar("Id", PackageNames.BUILT_IN + "Id", BasicType.ID);
    public static final TypeInfo DATE = scalar("Date", PackageNames.BUILT_IN + "Date", BasicType.DATE);
    public static final TypeInfo DATE_TIME = scalar("Datetime", PackageNames.BUILT_IN + "Datetime", BasicType.DATE_TIME);
    public static final TypeInfo TIME = scalar("Time", PackageNames.BUILT_IN + "Time", BasicType.TIME);
    public static final TypeInfo BLOB = scalar("Blob", PackageNames.BUILT_IN + "Blob", BasicType.BLOB);
    /** Any SObject; concrete SObjects (SObjectTypeInfo) extend it. It has the Id field. */
    public static final TypeInfo SOBJECT = ScalarTypeInfo.builder()
            .setApexName("SObject")
            .setBytecodeName(PackageNames.BUILT_IN + "SObject")
            .setBasicType(BasicType.SOBJECT)
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setFields(SObjectFields.get())
            .setResolvedDefaults()
            .build();
    /**
     * Currency and Exception are StandardTypeInfoImpl, not scalars, and each carries a method
     * table. EXCEPTION shares ExceptionMethods.methodsWithConstructors with
     * InternalTypeInfos.APEX_EXCEPTION, whose parent table points back to EXCEPTION.
     */
    public static final TypeInfo CURRENCY = StandardTypeInfoImpl.builder()
            .setApexName("Currency")
            .setBytecodeName(PackageNames.BUILT_IN + "Currency")
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setMethods(CurrencyMethods.METHODS)
            .buildResolved();
    /** The Exception users name; user exceptions really extend InternalTypeInfos.APEX_EXCEPTION. */
    public static final TypeInfo EXCEPTION = StandardTypeInfoImpl.builder()
            .setApexName("Exception")
            .setBytecodeName(PackageNames.EXCEPTION_PACKAGE + "BaseException")
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setMethods(ExceptionMethods.methodsWithConstructors())
            .buildResolved();
    /**
     * List and Set share the one placeholder ArgumentTypeInfos.T, while Map gets two placeholders,
     * K and V. GenericTypeInfoFactory therefore requires exactly one argument for List and Set and
     * two for Map.
     */
    public static final TypeInfo LIST = collection("List", BasicType.LIST, ArgumentTypeInfos.T);
    public static final TypeInfo SET = collection("Set", BasicType.SET, ArgumentTypeInfos.T);
    public static final TypeInfo MAP = collection("Map", BasicType.MAP, ArgumentTypeInfo.create("K"), ArgumentTypeInfo.create("V"));

    private TypeInfos() {}

    /**
     * Fixes the namespace, modifiers and resolved state shared by the scalar constants, leaving
     * the names and BasicType to the caller.
     */
    private static TypeInfo scalar(String apexName, String bytecodeName, BasicType basicType) {
        return ScalarTypeInfo.builder()
                .setApexName(apexName)
                .setBytecodeName(bytecodeName)
                .setBasicType(basicType)
                .setNamespace(Namespaces.SYSTEM)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setResolvedDefaults()
                .build();
    }

    /**
     * Lists and sets can be iterated; maps cannot.
     */
    private static TypeInfo collection(String apexName, BasicType basicType, TypeInfo... typeArguments) {
        // The bytecode name is PackageNames.BUILT_IN_FAST plus the Apex name, e.g. List under that
        // prefix. The parents function reads OBJECT and InternalTypeInfos.SYSTEM_ITERABLE only
        // when it runs. Reified instances such as List<String> get their parents from
        // ReifiedParentsInitializer instead.
        return GenericTypeInfo.builder()
                .setApexName(apexName)
                .setBytecodeName(PackageNames.BUILT_IN_FAST + apexName)
                .setBasicType(basicType)
                .setNamespace(Namespaces.SYSTEM)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setTypeArguments(typeArguments)
                .setParents(type -> basicType == BasicType.MAP
                        ? ParentTableFactory.create(OBJECT)
                        : ParentTableFactory.create(OBJECT, ImmutableList.of(InternalTypeInfos.SYSTEM_ITERABLE)))
                .buildResolved();
    }
}
