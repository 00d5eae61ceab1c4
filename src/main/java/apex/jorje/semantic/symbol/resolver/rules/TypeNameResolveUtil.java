package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Builds the candidate bytecode names that the type name rules look up: '/' after namespace parts
 * and '$' before an inner type, e.g. ns/Outer$Inner. Name parts arrive in lower case.
 */
final class TypeNameResolveUtil {
    /** The System namespace as a lower-case name part. */
    static final String SYSTEM = "system";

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

    static boolean hasVfComponentTypes(StandardSymbolResolver symbols, TypeInfo referencingType) {
        throw new UnsupportedOperationException("TODO: tell whether Component.ns.name types may be referenced from referencingType");
    }

    /**
     * Finds an inner type that a type reaches through its super types.
     */
    static final class InnerTypeViaSubTypeUtil {
        private InnerTypeViaSubTypeUtil() {}

        static TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, TypeInfo subType, String name) {
            throw new UnsupportedOperationException("TODO: find the inner type name of subType or of its super types, nearest first, or null");
        }
    }
}
