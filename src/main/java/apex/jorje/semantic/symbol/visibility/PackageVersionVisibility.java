package apex.jorje.semantic.symbol.visibility;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Whether a member of a managed package exists in the package version the referencing code uses.
 */
public final class PackageVersionVisibility {
    private PackageVersionVisibility() {
    }

    /**
     * Visible unless the member's code records the package versions it is exported in and the
     * referencing code uses a version of that package outside them.
     */
    public static boolean isPackageVersionVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo definingType,
            Location memberLoc) {
        StructuredVersionRange exported = definingType.getCodeUnitDetails().getExportedPackageVersions()
                .get(Locations.toPair(memberLoc));
        StructuredVersion used = referencingType.getCodeUnitDetails().getReferencedPackageVersions()
                .get(definingType.getNamespace());
        return exported == null || used == null || exported.contains(used);
    }
}
