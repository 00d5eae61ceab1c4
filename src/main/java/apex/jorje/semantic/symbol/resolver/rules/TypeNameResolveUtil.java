package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;

import com.google.common.collect.MoreMaps;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Builds the candidate bytecode names that the type name rules look up: '/' after namespace parts
 * and '$' before an inner type, e.g. ns/Outer$Inner. Name parts arrive in lower case.
 */
final class TypeNameResolveUtil {
    /** The System namespace as a lower-case name part. */
    static final String SYSTEM = "system";
    /** The Schema namespace as a lower-case name part. */
    static final String SCHEMA = "schema";

    /**
     * The built-in types code may name, by Apex name ignoring case: the public ones of TypeInfos
     * and the named System, Database, Messaging, Schema and Package types.
     */
    private static final Map<String, TypeInfo> BUILT_IN = MoreMaps.newCaseInsensitiveMap();

    static {
        BUILT_IN.putAll(TypeInfoTables.TYPES_BY_APEX_NAME);
        Stream.of(InternalTypeInfos.CLASS, InternalTypeInfos.SYSTEM_ITERABLE, InternalTypeInfos.SYSTEM_ITERATOR,
                InternalTypeInfos.SYSTEM_PAGE_REFERENCE, InternalTypeInfos.SYSTEM_REST_REQUEST,
                InternalTypeInfos.SYSTEM_REST_RESPONSE, InternalTypeInfos.SYSTEM_VERSION, InternalTypeInfos.PACKAGE_VERSION,
                InternalTypeInfos.DATABASE, InternalTypeInfos.DATABASE_BATCHABLE,
                InternalTypeInfos.MESSAGING_INBOUND_EMAIL_HANDLER, InternalTypeInfos.APEX_PAGES_COMPONENT,
                InternalTypeInfos.SCHEMA_SOBJECT_TYPE, InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
                InternalTypeInfos.SCHEMA_DESCRIBE_SOBJECT_RESULT, InternalTypeInfos.SCHEMA_DESCRIBE_FIELD_RESULT,
                InternalTypeInfos.SCHEMA_FIELD_SET, InternalTypeInfos.SCHEMA_SOBJECT_ROW_CAUSE,
                VersionedTypeInfos.ARRAY_EXCEPTION, VersionedTypeInfos.LIST_EXCEPTION)
                .forEach(type -> BUILT_IN.put(type.getApexName(), type));
    }

    private TypeNameResolveUtil() {}

    /** first/second/third, e.g. global/module/Type. */
    static String createTypeWithThreeParts(String first, String second, String third) {
        return first + '/' + second + '/' + third;
    }

    /** first/second/third/fourth: a dynamic type in a namespace with a module. */
    static String createDynamicTypeWithFourParts(String first, String second, String third, String fourth) {
        return first + '/' + second + '/' + third + '/' + fourth;
    }

    /** global/module/Outer$Inner. */
    static String createInnerTypeWithFourParts(String first, String second, String third, String fourth) {
        return first + '/' + second + '/' + third + '$' + fourth;
    }

    /** namespace/Outer$Inner, or Outer$Inner without a namespace. */
    static String createInnerTypeWithNamespace(Namespace namespace, String outer, String inner) {
        String type = outer + '$' + inner;
        return Namespace.isEmptyOrNull(namespace) ? type : namespace.getBytecodeNameLower() + '/' + type;
    }

    /**
     * The built-in type of that dotted Apex name (e.g. string, system.iterable); Exception as the
     * referencing type's version knows it. Null when there is none.
     */
    static TypeInfo getBuiltIn(TypeInfo referencingType, String apexName) {
        return "exception".equals(apexName) || "system.exception".equals(apexName)
                ? VersionedTypeInfos.getException(referencingType.getCodeUnitDetails().getVersion())
                : BUILT_IN.get(apexName);
    }

    /**
     * Visualforce components are org metadata, so only user code (not file-based system code)
     * may name them.
     */
    static boolean hasVfComponentTypes(StandardSymbolResolver symbols, TypeInfo referencingType) {
        return CodeUnitDetailsProvider.isUserSourced(referencingType.getCodeUnitDetails());
    }

    /**
     * Finds an inner type that a type reaches through its super types.
     */
    static final class InnerTypeViaSubTypeUtil {
        private InnerTypeViaSubTypeUtil() {}

        /**
         * The inner type name of subType or of its super types, nearest first; only types from
         * Apex source have inner types. Null when there is none.
         */
        static TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, TypeInfo subType, String name) {
            for (TypeInfo type : new SuperTypeIterable(subType)) {
                if (type.getCodeUnitDetails().isApexSourceBased()) {
                    TypeInfo inner = symbols.find(referencingType, (type.getBytecodeName() + '$' + name).toLowerCase());
                    if (inner != null) {
                        return inner;
                    }
                }
            }
            return null;
        }
    }
}
