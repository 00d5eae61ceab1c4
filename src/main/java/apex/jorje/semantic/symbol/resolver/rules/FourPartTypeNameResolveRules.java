/*
 * Rules that try to resolve a four-part type name against the referencing type; each is a
 * stateless singleton that returns a TypeInfo, or null when its pattern does not fit. Two consult
 * the symbol provider first, for flow interviews or dynamic type namespaces. One joins all parts
 * into a candidate name for symbols.find. The last resolves the first three parts with the
 * three-part NamespaceOuterInner rule, then seeks the fourth part as an inner type of that result.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Objects;

final class FourPartTypeNameResolveRules {
    private FourPartTypeNameResolveRules() {}

    static class FlowInterviewTypeFour implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new FlowInterviewTypeFour();

        private FlowInterviewTypeFour() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third, String fourth) {
            Namespace outerNamespace = Namespaces.parse(first);
            // Only the form Flow.Interview.<namespace>.<name> is taken: the first part must match
            // FLOW via equalsGlobal and the second must equal "interview" under a case-sensitive
            // Objects.equals; the third part is then parsed as the flow's namespace.
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && Objects.equals("interview", second)) {
                Namespace namespace = Namespaces.parse(third);
                return symbols.getSymbolProvider().getFlowInterviewType(symbols, referencingType, namespace, fourth);
            }
            return null;
        }
    }

    static class DynamicClassTypeFour implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new DynamicClassTypeFour();

        private DynamicClassTypeFour() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third, String fourth) {
            TypeInfo typeInfo = null;
            // The first two parts must form a dynamic type namespace according to the symbol
            // provider; otherwise typeInfo stays null and that null is returned.
            if (symbols.getSymbolProvider().isDynamicTypeNamespace(first, second)) {
                String candidateName = TypeNameResolveUtil.createDynamicTypeWithFourParts(first, second, third, fourth);
                typeInfo = symbols.find(referencingType, candidateName);
            }
            return typeInfo;
        }
    }

    static class FourPartInnerTypeViaSubType implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new FourPartInnerTypeViaSubType();

        private FourPartInnerTypeViaSubType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third, String fourth) {
            // Inner types reached through a subtype need the referencing type's parents resolved;
            // until then this rule returns null.
            if (!referencingType.parents().isResolved()) {
                return null;
            }

            // The first three parts are resolved as namespace, outer type and inner type; only
            // when that succeeds is the fourth part sought through InnerTypeViaSubTypeUtil.
            TypeInfo subType = ThreePartTypeNameResolveRules.NamespaceOuterInner.INSTANCE.lookup(symbols, referencingType, first, second, third);
            if (subType == null) {
                return null;
            }

            return TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, subType, fourth);
        }
    }

    static class GlobalModuleOuterInner implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new GlobalModuleOuterInner();

        private GlobalModuleOuterInner() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third, String fourth) {
            // There is no precondition: the four parts are joined into one inner-type candidate,
            // and whatever symbols.find returns is passed back.
            String candidateName = TypeNameResolveUtil.createInnerTypeWithFourParts(first, second, third, fourth);
            return symbols.find(referencingType, candidateName);
        }
    }
}
