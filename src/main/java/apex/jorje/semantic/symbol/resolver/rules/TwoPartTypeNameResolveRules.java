package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

/**
 * The rules for a two-part type name, each giving null when the name is not its own.
 */
final class TwoPartTypeNameResolveRules {
    private TwoPartTypeNameResolveRules() {}

    /**
     * Resolves Outer.Inner: the inner type second of the type first names, or of its super types.
     */
    static class OuterInner implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new OuterInner();

        private OuterInner() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second) {
            TypeInfo outer = TypeNameResolveRules.lookup(symbols, referencingType, first);
            return outer == null
                    ? null
                    : TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, outer, second);
        }
    }

    /**
     * Resolves namespace.Type to a top-level type of that namespace.
     */
    static class NamespaceAndTopLevelType implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new NamespaceAndTopLevelType();

        private NamespaceAndTopLevelType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second) {
            return symbols.find(referencingType, Namespaces.parse(first).getBytecodeNameLower() + '/' + second);
        }
    }

    /**
     * Resolves the two-part names of the built-in System exceptions, e.g. System.ListException.
     */
    static class TwoPartSystemExceptions implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartSystemExceptions();

        private TwoPartSystemExceptions() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second) {
            return TypeNameResolveUtil.SYSTEM.equals(first) && TypeNameUtil.isException(second)
                    ? TypeNameResolveUtil.getBuiltIn(referencingType, first + '.' + second)
                    : null;
        }
    }

    /**
     * Resolves a built-in type by its dotted name (Database.Batchable, Schema.SObjectType), and
     * System.X to the built-in type or page X.
     */
    static class BuiltInType implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new BuiltInType();

        private BuiltInType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second) {
            TypeInfo type = TypeNameResolveUtil.getBuiltIn(referencingType, first + '.' + second);
            if (type != null || !TypeNameResolveUtil.SYSTEM.equals(first)) {
                return type;
            }
            type = OnePartTypeNameResolveRules.BuiltInType.INSTANCE.lookup(symbols, referencingType, second);
            return type != null ? type : OnePartTypeNameResolveRules.PageType.INSTANCE.lookup(symbols, referencingType, second);
        }
    }

    /**
     * Resolves Schema.X to the SObject X of the host.
     */
    static class SchemaSObject implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new SchemaSObject();

        private SchemaSObject() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second) {
            return TypeNameResolveUtil.SCHEMA.equals(first)
                    ? symbols.getSymbolProvider().getSObjectType(referencingType, second)
                    : null;
        }
    }
}
