package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import java.util.function.Function;

/**
 * The rules for a one-part type name, each giving null when the name is not its own.
 */
final class OnePartTypeNameResolveRules {
    private OnePartTypeNameResolveRules() {}

    /**
     * A type parameter of the referencing type or of a type enclosing it.
     */
    static class TypeParameter implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new TypeParameter();

        private TypeParameter() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
            for (TypeInfo type = referencingType; type != null; type = type.getEnclosingType()) {
                for (TypeInfo argument : type.getTypeArguments()) {
                    if (TypeNameUtil.HAS_PLACEHOLDER.test(argument) && argument.getApexName().equalsIgnoreCase(first)) {
                        return argument;
                    }
                }
            }
            return null;
        }
    }

    /**
     * An inner type of the referencing type, of a type enclosing it or of one of their super
     * types, innermost first.
     */
    static class InnerType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new InnerType();

        private InnerType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
            for (TypeInfo type = referencingType; type != null; type = type.getEnclosingType()) {
                TypeInfo inner = TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, type, first);
                if (inner != null) {
                    return inner;
                }
            }
            return null;
        }
    }

    /**
     * A compiled top-level type of the referencing type's namespace, else one without namespace.
     */
    static class TopLevelType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new TopLevelType();

        private TopLevelType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
            return inOwnNamespaceOrNone(referencingType, first, symbols::get);
        }
    }

    /**
     * The type lookup finds for the name in the referencing type's namespace, else without one.
     */
    private static TypeInfo inOwnNamespaceOrNone(TypeInfo referencingType, String name, Function<String, TypeInfo> lookup) {
        Namespace namespace = referencingType.getNamespace();
        TypeInfo type = Namespace.isEmptyOrNull(namespace) ? null : lookup.apply(namespace.getBytecodeNameLower() + '/' + name);
        return type != null ? type : lookup.apply(name);
    }

    /**
     * A built-in type by its own name, or by its name in the System or Schema namespace.
     */
    static class BuiltInType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new BuiltInType();

        private BuiltInType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
            TypeInfo type = TypeNameResolveUtil.getBuiltIn(referencingType, first);
            if (type == null) {
                type = TypeNameResolveUtil.getBuiltIn(referencingType, TypeNameResolveUtil.SYSTEM + '.' + first);
            }
            return type != null ? type : TypeNameResolveUtil.getBuiltIn(referencingType, TypeNameResolveUtil.SCHEMA + '.' + first);
        }
    }

    /**
     * Page, whose static fields are the org's pages.
     */
    static class PageType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new PageType();

        private PageType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
            return "page".equals(first) ? symbols.getPageTypeInfo() : null;
        }
    }

    /**
     * A type the host knows by that name (in the referencing type's namespace first), e.g. an
     * SObject or a class of the org compiled before.
     */
    static class HostType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new HostType();

        private HostType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
            TypeInfo type = inOwnNamespaceOrNone(referencingType, first, name -> symbols.find(referencingType, name));
            return type != null ? type : symbols.getSymbolProvider().getSObjectType(referencingType, first);
        }
    }
}
