package apex.jorje.semantic.symbol.visibility;

import apex.jorje.data.Location;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Whether a member of a managed package exists in the package version the referencing code uses.
 */
public final class PackageVersionVisibility {
    private PackageVersionVisibility() {
    }

    public static boolean isPackageVersionVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo definingType,
            Location memberLoc) {
        throw new UnsupportedOperationException("TODO: compare the package version referencingType uses for definingType's namespace with the versions the member at memberLoc is exported in");
    }
}
