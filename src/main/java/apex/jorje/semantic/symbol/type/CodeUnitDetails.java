package apex.jorje.semantic.symbol.type;

import apex.common.tuple.IntPair;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.OldVersionProvider;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Where a type comes from: its source (if any), version, trust and package data, and the parent
 * references its declaration names. See CodeUnitDetailsProvider for the forms.
 */
public interface CodeUnitDetails {
    boolean isApexSourceBased();

    /**
     * The location of the declaration; none for a type without source.
     */
    default Location getLoc() {
        return Locations.NONE;
    }

    boolean isTrusted();

    SourceFile getSource();

    String getName();

    boolean isFileBased();

    default boolean isMocked() {
        return false;
    }

    OldVersionProvider getVersionProvider();

    Map<Namespace, StructuredVersion> getReferencedPackageVersions();

    Map<IntPair, StructuredVersionRange> getExportedPackageVersions();

    Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions();

    Version getVersion();

    TypeReference getTriggerType();

    Optional<TypeRef> getSuperTypeRef();

    List<TypeRef> getInterfaceTypeRefs();

    /**
     * The id of the package the source belongs to; null without source.
     */
    default String getAllPackageId() {
        return null;
    }
}
