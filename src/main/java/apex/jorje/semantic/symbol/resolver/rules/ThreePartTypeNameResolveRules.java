/*
 * Rules that try to resolve a three-part type name against the referencing type; each is a
 * singleton that returns a TypeInfo, or null when its pattern does not fit. Some pass parts to the
 * symbol provider for Visualforce components or flow interviews. Others build a candidate name
 * through TypeNameResolveUtil for symbols.find, and two reuse a two-part rule on part of the name.
 * Pre150SystemSystemException is the only one that overrides getMaxVersion.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.Objects;

final class ThreePartTypeNameResolveRules {
    private ThreePartTypeNameResolveRules() {}

    static class VfComponentTypeThree implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new VfComponentTypeThree();

        private VfComponentTypeThree() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            Namespace outerNamespace = Namespaces.parse(first);
            // The rule applies only when the referencing type can see VF component types and the
            // first part parses to the VF_COMPONENT namespace.
            if (TypeNameResolveUtil.hasVfComponentTypes(symbols, referencingType) && Objects.equals(Namespaces.VF_COMPONENT, outerNamespace)) {
                Namespace myNamespace = Namespaces.parse(second);
                // A second part that parses to the VF namespace stands for the caller's own
                // namespace, so the component is looked up in referencingType's namespace; any
                // other second part is used as the component's namespace.
                Namespace innerNamespace = Objects.equals(Namespaces.VF, myNamespace)
                        ? referencingType.getNamespace()
                        : myNamespace;

                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, third);
            }
            return null;
        }
    }

    static class FlowInterviewTypeThree implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new FlowInterviewTypeThree();

        private FlowInterviewTypeThree() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            Namespace outerNamespace = Namespaces.parse(first);
            // This uses the same Flow.Interview prefix test as the four-part rule, but the flow's
            // namespace comes from the referencing type instead of from the name.
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && Objects.equals("interview", second)) {
                Namespace namespace = referencingType.getNamespace();
                // If the third part equals the referencing namespace's global name, ignoring case,
                // it is not treated as a flow name here and the rule falls through to null.
                if (!namespace.getGlobal().equalsIgnoreCase(third)) {
                    return symbols.getSymbolProvider().getFlowInterviewType(symbols, referencingType, namespace, third);
                }
            }
            return null;
        }
    }

    static class DynamicClassTypeThree implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new DynamicClassTypeThree();

        private DynamicClassTypeThree() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            Namespace outerNamespace = Namespaces.parse(first);
            TypeInfo typeInfo = null;
            if (symbols.getSymbolProvider().isDynamicTypeNamespace(first, second)) {
                Namespace namespace = referencingType.getNamespace();
                // Worked case: parts (A, b, c) from a caller in namespace Ns give the four parts
                // (A's lowercase bytecode name, b, Ns's lowercase bytecode name, c). With an empty
                // or null caller namespace they give the three parts (A's lowercase bytecode name,
                // b, c).
                if (!Namespace.isEmptyOrNull(namespace)) {
                    String candidateName = TypeNameResolveUtil.createDynamicTypeWithFourParts(
                            outerNamespace.getBytecodeNameLower(), second, namespace.getBytecodeNameLower(), third
                    );
                    typeInfo = symbols.find(referencingType, candidateName);
                }
                else {
                    String candidateName = TypeNameResolveUtil.createTypeWithThreeParts(outerNamespace.getBytecodeNameLower(), second, third);
                    typeInfo = symbols.find(referencingType, candidateName);
                }
            }
            return typeInfo;
        }
    }

    static class ThreePartInnerTypeViaSubType implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartInnerTypeViaSubType();

        private ThreePartInnerTypeViaSubType() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            // The rule waits for the referencing type's parents to be resolved and returns null
            // until then.
            if (!referencingType.parents().isResolved()) {
                return null;
            }

            // The first two parts are resolved as namespace plus top-level type, and the third is
            // then sought through that type via InnerTypeViaSubTypeUtil.
            // FourPartInnerTypeViaSubType builds on NamespaceOuterInner in the same way.
            TypeInfo subType = TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE.lookup(symbols, referencingType, first, second);
            if (subType == null) {
                return null;
            }

            return TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, subType, third);
        }
    }

    static class Pre150SystemSystemException implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new Pre150SystemSystemException();

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            // A leading part equal to TypeNameResolveUtil.SYSTEM, compared case-sensitively, is
            // dropped and the remaining two parts go to the two-part system-exception rule; any
            // other first part gives null.
            return Objects.equals(TypeNameResolveUtil.SYSTEM, first)
                    ? TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE.lookup(symbols, referencingType, second, third)
                    : null;
        }

        /**
         * This caps the rule at Version.V148; every other rule in this class keeps the inherited
         * getMaxVersion.
         */
        @Override
        public Version getMaxVersion() {
            return Version.V148;
        }
    }

    static class NamespaceOuterInner implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new NamespaceOuterInner();

        private NamespaceOuterInner() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            // Only the first part is parsed into a Namespace; the second and third are passed as
            // the outer and inner type names.
            String candidateName = TypeNameResolveUtil.createInnerTypeWithNamespace(Namespaces.parse(first), second, third);
            return symbols.find(referencingType, candidateName);
        }
    }

    static class GlobalModuleOuter implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new GlobalModuleOuter();

        private GlobalModuleOuter() {}

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first, String second, String third) {
            // Unlike NamespaceOuterInner, all three parts go in as raw strings with nothing
            // parsed, and the find result is returned unchanged.
            String candidateName = TypeNameResolveUtil.createTypeWithThreeParts(first, second, third);
            return symbols.find(referencingType, candidateName);
        }
    }
}
