/*
 * Builds and fills parent tables and filters inherited interfaces by version. The create methods
 * fill a StandardParentTable from types already known, while resolve hands a source type to a
 * fresh ParentTableCalculator. getVersionedInterfaces narrows a type's interfaces to those visible
 * to a referencing type.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Locations;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreMaps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Creates and resolves fields in TypeInfo's super type and interface types
 */
public final class ParentTableFactory {

    private ParentTableFactory() {
    }

    public static ParentTable create(TypeInfo superType) {
        return create(superType, ImmutableList.of());
    }

    /**
     * Both sides are set at once, so the new table reports itself resolved for super types and
     * interfaces without any lookup.
     */
    public static ParentTable create(TypeInfo superType, List<TypeInfo> interfaces) {
        ParentTable table = new StandardParentTable();
        table.resolveSuperTypes(superType);
        table.resolveInterfaces(interfaces);
        return table;
    }

    public static void resolve(
            Multimap<TypeInfo, CompilationException> errors,
            SymbolResolver symbols,
            TypeInfo type) {
        // A new calculator per call gives each top-level resolve its own visited sets and cycle
        // flags.
        ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolveSuperTypes(type);
        calculator.resolveInterfaces(type);
    }

    /**
     * Returns the type's interfaces as seen by referencingType, as Guava live filtered views.
     * Versions recorded for this type are keyed by lowercased interface name; the referencing
     * type's version comes from its package version for this type's namespace.
     */
    public static Collection<TypeInfo> getVersionedInterfaces(TypeInfo referencingType, TypeInfo type) {
        final Map<String, StructuredVersion> interfaceVersions = MoreMaps.toEmptyMap(type.getCodeUnitDetails()
                .getInterfacePackageVersions().get(Locations.toPair(type.getCodeUnitDetails().getLoc())));
        final StructuredVersion theirVersion = referencingType.getCodeUnitDetails().getReferencedPackageVersions()
                .get(type.getNamespace());
        final Collection<TypeInfo> allParentInterfaces = Collections2.filter(
                type.parents().allInterfaces(),
                interfaceType -> !referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V244)
                        || !CollectionTypeInfoUtil.isSet(type)
                        || !TypeInfoEquivalence.isEquivalent(interfaceType, InternalTypeInfos.SYSTEM_ITERABLE)
        );
        // With no recorded versions or no version for this namespace, no version filter applies.
        return interfaceVersions.isEmpty() || theirVersion == null
                ? allParentInterfaces
                : Collections2.filter(allParentInterfaces, interfaceType -> {
            StructuredVersion ourVersion = interfaceVersions.get(interfaceType.getApexName().toLowerCase());
            // For example, an interface recorded at 2.0 is hidden from a referencing type at 1.5,
            // since compareTo gives a negative value; one with no recorded version always stays.
            return ourVersion == null || theirVersion.compareTo(ourVersion) >= 0;
        });
    }
}
