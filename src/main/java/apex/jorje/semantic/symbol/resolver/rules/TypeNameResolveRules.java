/*
 * Sends a type name, already split and lower-cased by the symbol resolver, to one fixed, ordered
 * list of rule objects picked by its part count. Each lookup walks the chosen list, and the first
 * non-null result ends it. The static lists are immutable and shared by every lookup, while the
 * rules read everything they need from the resolver and the referencing type. The one-part entry
 * point is visible to the package so that the Outer.Inner rule can resolve its outer name through
 * the same one-part chain.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

/**
 * Resolves a type name of one to four lower-case parts by running the rules for its number of
 * parts in order; the first rule that finds a type wins. Rules made for older versions than the
 * referencing type's are skipped.
 */
public final class TypeNameResolveRules {
    /**
     * Order settles clashes: a type parameter hides an inner type of the same name, inner types
     * shadow compiled top-level types, those shadow built-ins and Page, and host types are tried
     * last.
     */
    private static final List<OnePartTypeNameResolveRule> ONE_PART = ImmutableList.of(
            OnePartTypeNameResolveRules.TypeParameter.INSTANCE,
            OnePartTypeNameResolveRules.InnerType.INSTANCE,
            OnePartTypeNameResolveRules.TopLevelType.INSTANCE,
            OnePartTypeNameResolveRules.BuiltInType.INSTANCE,
            OnePartTypeNameResolveRules.PageType.INSTANCE,
            OnePartTypeNameResolveRules.HostType.INSTANCE);

    /**
     * OuterInner comes first, so when the first part also names a type, the name is read as
     * Outer.Inner before it is tried as namespace.Type.
     */
    private static final List<TwoPartTypeNameResolveRule> TWO_PART = ImmutableList.of(
            TwoPartTypeNameResolveRules.OuterInner.INSTANCE,
            TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
            TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
            TwoPartTypeNameResolveRules.BuiltInType.INSTANCE,
            TwoPartTypeNameResolveRules.SchemaSObject.INSTANCE);

    private static final List<ThreePartTypeNameResolveRule> THREE_PART = ImmutableList.of(
            ThreePartTypeNameResolveRules.VfComponentTypeThree.INSTANCE,
            ThreePartTypeNameResolveRules.FlowInterviewTypeThree.INSTANCE,
            ThreePartTypeNameResolveRules.DynamicClassTypeThree.INSTANCE,
            ThreePartTypeNameResolveRules.ThreePartInnerTypeViaSubType.INSTANCE,
            ThreePartTypeNameResolveRules.Pre150SystemSystemException.INSTANCE,
            ThreePartTypeNameResolveRules.NamespaceOuterInner.INSTANCE,
            ThreePartTypeNameResolveRules.GlobalModuleOuter.INSTANCE);

    private static final List<FourPartTypeNameResolveRule> FOUR_PART = ImmutableList.of(
            FourPartTypeNameResolveRules.FlowInterviewTypeFour.INSTANCE,
            FourPartTypeNameResolveRules.DynamicClassTypeFour.INSTANCE,
            FourPartTypeNameResolveRules.FourPartInnerTypeViaSubType.INSTANCE,
            FourPartTypeNameResolveRules.GlobalModuleOuterInner.INSTANCE);

    private TypeNameResolveRules() {}

    /**
     * The type the parts name as seen from referencingType, or null when no rule finds one (or
     * there are more than four parts).
     */
    public static TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> parts) {
        // An empty list or more than four parts falls to the default, and the resulting null makes
        // the resolver build an unresolved type instead.
        switch (parts.size()) {
            case 1:
                return lookup(symbols, referencingType, parts.get(0));
            case 2:
                return run(TWO_PART, referencingType, rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1)));
            case 3:
                return run(THREE_PART, referencingType,
                        rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1), parts.get(2)));
            case 4:
                return run(FOUR_PART, referencingType,
                        rule -> rule.lookup(symbols, referencingType, parts.get(0), parts.get(1), parts.get(2), parts.get(3)));
            default:
                return null;
        }
    }

    static TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String first) {
        return run(ONE_PART, referencingType, rule -> rule.lookup(symbols, referencingType, first));
    }

    private static <R extends TypeNameResolveRule> TypeInfo run(
            List<R> rules, TypeInfo referencingType, Function<R, TypeInfo> lookup) {
        // Read once per lookup from the referencing code unit, so the referencing type must carry
        // code unit details.
        Version version = referencingType.getCodeUnitDetails().getVersion();
        for (R rule : rules) {
            // A rule runs when the version is not above its maximum: a rule capped at version V
            // runs for V and every lower version, and is skipped for anything newer.
            if (!version.isGreaterThan(rule.getMaxVersion())) {
                TypeInfo type = lookup.apply(rule);
                if (type != null) {
                    return type;
                }
            }
        }
        // Null means no allowed rule matched; it is not an error.
        return null;
    }
}
