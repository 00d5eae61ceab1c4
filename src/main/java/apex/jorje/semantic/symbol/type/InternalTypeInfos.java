/*
 * Declares the system, schema and runtime types the compiler names directly, as static constants
 * built once when the class initialises. Most start from internal, which fixes both names and the
 * System namespace. internalInterface, schema and genericInterface then add a unit type,
 * modifiers, the Schema namespace or a placeholder argument, and every constant ends in
 * buildResolved. Static fields initialise in text order, so the SCHEMA prefix and SCHEMA_NAMESPACE
 * come before the schema constants that read them. References to TypeInfos sit inside lambdas, so
 * they are read only when those functions run.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

/**
 * System, schema and runtime types the compiler refers to by name: the real bases of user types,
 * types with special rules, the runtime helper classes emitted code calls and JVM primitives.
 */
public final class InternalTypeInfos {
    /**
     * Bytecode package prefix shared by every schema constant and by
     * BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT. It must stay above them, or they would read it
     * before it is set.
     */
    private static final String SCHEMA = PackageNames.BUILT_IN + "schema/";
    /**
     * Parsed once and given to the Schema types in place of the System namespace that internal
     * sets.
     */
    private static final Namespace SCHEMA_NAMESPACE = Namespaces.parse("Schema");

    /** The real super class of user classes that extend nothing. */
    public static final InternalTypeInfo APEX_OBJECT = internal("ApexObject", PackageNames.BUILT_IN + "ApexObject")
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setMethods(ObjectEmitMethods.apexObjectMethods())
            .buildResolved();
    /** The real super class of user exceptions. */
    public static final InternalTypeInfo APEX_EXCEPTION = internal("ApexException", PackageNames.EXCEPTION_PACKAGE + "ApexException")
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setMethods(ExceptionMethods.methodsWithConstructors())
            .setParents(type -> ParentTableFactory.create(TypeInfos.EXCEPTION))
            .buildResolved();
    /** The super class of user enums. */
    public static final InternalTypeInfo ENUM = internal("Enum", PackageNames.BUILT_IN + "Enum")
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();
    /** The interface of every trigger. */
    public static final InternalTypeInfo TRIGGER = internalInterface("Trigger", PackageNames.BUILT_IN + "Trigger");
    /** The type of the null literal. */
    public static final InternalTypeInfo NULL = internal("null", "null").buildResolved();
    /**
     * These two map Apex names onto plain JVM classes: the Apex type Type is backed by
     * java/lang/Class, and Throwable keeps its Java name.
     */
    public static final InternalTypeInfo THROWABLE = internal("Throwable", "java/lang/Throwable").buildResolved();
    public static final InternalTypeInfo CLASS = internal("Type", "java/lang/Class").buildResolved();
    /**
     * The primitives carry an explicit JVM type descriptor through setTypeSignature, and their
     * Apex and bytecode names are both the Java keyword.
     */
    public static final InternalTypeInfo PRIMITIVE_BOOLEAN = internal("boolean", "boolean").setTypeSignature("Z").buildResolved();
    public static final InternalTypeInfo PRIMITIVE_INTEGER = internal("int", "int").setTypeSignature("I").buildResolved();
    public static final InternalTypeInfo PRIMITIVE_LONG = internal("long", "long").setTypeSignature("J").buildResolved();
    public static final InternalTypeInfo PRIMITIVE_DOUBLE = internal("double", "double").setTypeSignature("D").buildResolved();

    /**
     * Generic roots with the single placeholder ArgumentTypeInfos.T, so GenericTypeInfoFactory
     * accepts exactly one argument, e.g. System.Iterable<String>. TypeInfos.LIST and TypeInfos.SET
     * list SYSTEM_ITERABLE as their interface parent.
     */
    public static final GenericTypeInfo SYSTEM_ITERABLE = genericInterface("System.Iterable", PackageNames.BUILT_IN + "Iterable");
    public static final GenericTypeInfo SYSTEM_ITERATOR = genericInterface("System.Iterator", PackageNames.BUILT_IN + "Iterator");
    public static final InternalTypeInfo SYSTEM_LABEL = internal("System.Label", PackageNames.BUILT_IN + "Label").buildResolved();
    public static final InternalTypeInfo SYSTEM_PAGE_REFERENCE = internal("System.PageReference", PackageNames.BUILT_IN + "PageReference").buildResolved();
    public static final InternalTypeInfo SYSTEM_REST_REQUEST = internal("System.RestRequest", PackageNames.BUILT_IN + "RestRequest").buildResolved();
    public static final InternalTypeInfo SYSTEM_REST_RESPONSE = internal("System.RestResponse", PackageNames.BUILT_IN + "RestResponse").buildResolved();
    public static final InternalTypeInfo SYSTEM_VERSION = internal("System.Version", PackageNames.BUILT_IN + "Version").buildResolved();
    /**
     * The Apex name starts with Package, yet the namespace stays System from internal. The
     * bytecode name joins the two parts without a separator.
     */
    public static final InternalTypeInfo PACKAGE_VERSION = internal("Package.Version", PackageNames.BUILT_IN + "PackageVersion").buildResolved();
    /** The User SObject, as the argument of System.runAs. */
    public static final InternalTypeInfo SOBJECT_USER = internal("User", PackageNames.BUILT_IN_ENTITY + "User")
            .setBasicType(BasicType.SOBJECT)
            .buildResolved();

    public static final InternalTypeInfo DATABASE = internal("Database", PackageNames.BUILT_IN + "Database").buildResolved();
    /**
     * Nested Apex types map to JVM nested classes, written with $ in the bytecode name, e.g.
     * Database.Batchable becomes Database$Batchable under PackageNames.BUILT_IN.
     */
    public static final GenericTypeInfo DATABASE_BATCHABLE = genericInterface("Database.Batchable", PackageNames.BUILT_IN + "Database$Batchable");
    /**
     * Not generic, so it is made by internalInterface and is an InternalTypeInfo rather than a
     * GenericTypeInfo.
     */
    public static final InternalTypeInfo MESSAGING_INBOUND_EMAIL_HANDLER =
            internalInterface("Messaging.InboundEmailHandler", PackageNames.BUILT_IN + "Messaging$InboundEmailHandler");

    /**
     * The later setNamespace replaces the System namespace that internal set. The builder keeps
     * the last value given, so it has to follow internal in the chain.
     */
    public static final InternalTypeInfo APEX_PAGES_COMPONENT = internal("ApexPages.Component", PackageNames.BUILT_IN + "ApexPages$Component")
            .setNamespace(Namespaces.APEX_PAGES)
            .buildResolved();
    public static final InternalTypeInfo APEX_PAGES_EXPRESSIONS = internal("ApexPages.Expressions", PackageNames.BUILT_IN + "ApexPages$Expressions")
            .setNamespace(Namespaces.APEX_PAGES)
            .buildResolved();
    public static final InternalTypeInfo APEX_PAGES_FACETS = internal("ApexPages.Facets", PackageNames.BUILT_IN + "ApexPages$Facets")
            .setNamespace(Namespaces.APEX_PAGES)
            .buildResolved();

    /**
     * Each gets the Apex name Schema.<name>, the bytecode name SCHEMA + <name> and the Schema
     * namespace, e.g. schema("FieldSet") yields Schema.FieldSet. SObjectTypeInfo types its Fields
     * holder from SCHEMA_SOBJECT_TYPE_FIELDS and its field tokens as SCHEMA_SOBJECT_FIELD.
     */
    public static final InternalTypeInfo SCHEMA_SOBJECT_TYPE = schema("SObjectType");
    public static final InternalTypeInfo SCHEMA_SOBJECT_FIELD = schema("SObjectField");
    public static final InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELDS = schema("SObjectTypeFields");
    public static final InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELD_SETS = schema("SObjectTypeFieldSets");
    public static final InternalTypeInfo SCHEMA_DESCRIBE_SOBJECT_RESULT = schema("DescribeSObjectResult");
    public static final InternalTypeInfo SCHEMA_DESCRIBE_FIELD_RESULT = schema("DescribeFieldResult");
    public static final InternalTypeInfo SCHEMA_FIELD_SET = schema("FieldSet");
    public static final InternalTypeInfo SCHEMA_SOBJECT_ROW_CAUSE = schema("SObjectRowCause");
    /** The runtime class behind Schema.DescribeSObjectResult, which owns its field accessors. */
    public static final InternalTypeInfo BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT =
            internal("Schema.DescribeSObjectResult", SCHEMA + "impl/DescribeSObjectResultImpl")
                    .setNamespace(SCHEMA_NAMESPACE)
                    .buildResolved();

    /** The runtime helper of SObject instance methods called statically. */
    public static final InternalTypeInfo SOBJECT_METHODS = internal("SObjectMethods", PackageNames.BCL_PACKAGE + "SObjectMethods").buildResolved();
    /** The annotation class that records Apex modifiers in emitted class files. */
    public static final InternalTypeInfo SFDC_MODIFIERS = internal("SfdcModifiers", PackageNames.BUILT_IN_SPI + "SfdcModifiers").buildResolved();

    /**
     * Only constants and helpers live here; the private constructor prevents instances.
     */
    private InternalTypeInfos() {}

    /**
     * Returns an unbuilt builder so callers can chain more setters, such as modifiers, methods or
     * a namespace that overrides System, before calling buildResolved.
     */
    private static InternalTypeInfo.Builder internal(String apexName, String bytecodeName) {
        return InternalTypeInfo.builder()
                .setApexName(apexName)
                .setBytecodeName(bytecodeName)
                .setNamespace(Namespaces.SYSTEM);
    }

    /**
     * For non-generic interfaces it adds UnitType.INTERFACE and ONLY_GLOBAL modifiers and builds
     * at once, so callers cannot add further settings.
     */
    private static InternalTypeInfo internalInterface(String apexName, String bytecodeName) {
        return internal(apexName, bytecodeName)
                .setUnitType(UnitType.INTERFACE)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .buildResolved();
    }

    /**
     * Both names are derived from one short name, and the Schema namespace overrides the System
     * one set by internal.
     */
    private static InternalTypeInfo schema(String name) {
        return internal("Schema." + name, SCHEMA + name).setNamespace(SCHEMA_NAMESPACE).buildResolved();
    }

    /**
     * Uses GenericTypeInfo.builder directly, since internal returns an InternalTypeInfo builder.
     * No unreified type is set, so GenericTypeInfo.Builder.build skips copying from a root, and
     * getRootUnreifiedType returns the type itself.
     */
    private static GenericTypeInfo genericInterface(String apexName, String bytecodeName) {
        return GenericTypeInfo.builder()
                .setApexName(apexName)
                .setBytecodeName(bytecodeName)
                .setNamespace(Namespaces.SYSTEM)
                .setUnitType(UnitType.INTERFACE)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setTypeArguments(ArgumentTypeInfos.T)
                .buildResolved();
    }
}
