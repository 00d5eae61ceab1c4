package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

final class TwoPartTypeNameResolveRules {
    private TwoPartTypeNameResolveRules() {}

    /**
     * Resolves namespace.Type to a top-level type of that namespace.
     */
    static class NamespaceAndTopLevelType implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new NamespaceAndTopLevelType();

        private NamespaceAndTopLevelType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second) {
            throw new UnsupportedOperationException("TODO: find the top-level type second in namespace first, or null");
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
            throw new UnsupportedOperationException("TODO: when first is system, find the built-in exception type second, or null");
        }
    }
}
