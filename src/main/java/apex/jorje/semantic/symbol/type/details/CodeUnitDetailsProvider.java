/*
 * Provides three CodeUnitDetails implementations: for units parsed from source, for types with no
 * source, and for sources known only by name. The source-parsed details compute the name, trigger
 * target, super type and interfaces once, in the constructor, by running this package's matchers
 * over the compilation unit, and pass every other question on to the SourceFile. The other two
 * kinds throw UnsupportedOperationException from the declaration-derived getters, so only
 * SourceCodeUnitDetails can be asked for those.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.common.base.Initializer;
import apex.common.tuple.IntPair;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.OldVersionProvider;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class CodeUnitDetailsProvider {
    private CodeUnitDetailsProvider() {
    }

    /**
     * Builds NonSourceCodeUnitDetails from the TypeInfo it is given; the details keep that type
     * and read its Apex name on each getName call.
     */
    public static final Initializer<CodeUnitDetails, TypeInfo> NONE = NonSourceCodeUnitDetails::new;

    public static boolean isUserSourced(CodeUnitDetails details) {
        // True only for units built from Apex source that are not file based;
        // NonSourceCodeUnitDetails always fails the first test.
        return details.isApexSourceBased() && !details.isFileBased();
    }

    public static class SourceCodeUnitDetails implements CodeUnitDetails {

        /**
         * Trust, file-based and mocked flags, versions and package maps are read from this source
         * on each call rather than stored here.
         */
        private final SourceFile source;
        private final String name;
        /**
         * For non-trigger units the matcher's default supplies TypeReferences.SOBJECT, so this
         * holds a reference even when the unit is not a trigger.
         */
        private final TypeReference triggerType;
        /**
         * Empty for anything but a class; an interface's extended interface goes into
         * interfaceTypeRefs instead.
         */
        private final Optional<TypeRef> superTypeRef;
        private final List<TypeRef> interfaceTypeRefs;
        private final Location loc;

        /**
         * Every declaration-derived value is computed here, once, and the compilation unit itself
         * is not kept, so later calls cannot see changes to it.
         */
        public SourceCodeUnitDetails(SourceFile source, CompilationUnit compilationUnit) {
            this.source = source;
            // Triggers, enums, classes and interfaces give their declared name; anonymous blocks
            // give anon and invalid units give invalid.
            this.name = compilationUnit.match(NameMatcher.get());
            this.triggerType = compilationUnit.match(TriggerTargetTypeMatcher.get());
            this.superTypeRef = compilationUnit.match(SuperTypeRefMatcher.get());
            this.interfaceTypeRefs = compilationUnit.match(InterfaceTypeRefsMatcher.get());
            this.loc = Locations.from(compilationUnit);
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("namespace", this.source.getNamespace())
                    .add("name", this.name)
                    .toString();
        }

        @Override
        public boolean isTrusted() {
            return this.source.isTrusted();
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isFileBased() {
            return source.isFileBased();
        }

        @Override
        public boolean isMocked() {
            return source.isMocked();
        }

        @Override
        public OldVersionProvider getVersionProvider() {
            return source.getVersionProvider();
        }

        @Override
        public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
            return source.getReferencedPackageVersions();
        }

        @Override
        public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
            return source.getExportedPackageVersions();
        }

        @Override
        public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return source.getInterfacePackageVersions();
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        @Override
        public TypeReference getTriggerType() {
            return this.triggerType;
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            return superTypeRef;
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            return interfaceTypeRefs;
        }

        @Override
        public String getAllPackageId() {
            return source.getAllPackageId();
        }
    }

    /**
     * Describes a type with no Apex source, built through NONE. It reports itself as trusted and
     * not file based, at Version.CURRENT, with empty package-version maps and a null version
     * provider, so code that calls getVersionProvider on it must handle null.
     */
    public static class NonSourceCodeUnitDetails implements CodeUnitDetails {
        private final TypeInfo type;

        public NonSourceCodeUnitDetails(TypeInfo type) {
            this.type = type;
        }

        @Override
        public boolean isApexSourceBased() {
            return false;
        }

        @Override
        public SourceFile getSource() {
            // Source, trigger target, super type and interface lists exist only for parsed units,
            // so each of these getters throws instead of making up a value.
            throw new UnsupportedOperationException("Can't get source for non source code unit");
        }

        @Override
        public String getName() {
            return type.getApexName();
        }

        @Override
        public boolean isTrusted() {
            return true;
        }

        @Override
        public boolean isFileBased() {
            return false;
        }

        @Override
        public OldVersionProvider getVersionProvider() {
            return null;
        }

        @Override
        public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Version getVersion() {
            return Version.CURRENT;
        }

        @Override
        public TypeReference getTriggerType() {
            throw new UnsupportedOperationException("Can't get Trigger Type for non source code unit");
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            throw new UnsupportedOperationException("Can't get Super Type Ref for non source code unit");
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            throw new UnsupportedOperationException("Can't get Interface Type Refs for non source code unit");
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("type", this.type)
                    .toString();
        }
    }

    /**
     * Describes a source known only by name: getName comes from SourceFile.getKnownName, and the
     * other answers are passed on to the source, except the declaration-derived getters, which
     * throw. It still reports itself as Apex source based, so isUserSourced can be true for it
     * even though getTriggerType and its siblings are unavailable.
     */
    public static class InvalidSourceCodeUnitDetails implements CodeUnitDetails {

        private final SourceFile source;

        public InvalidSourceCodeUnitDetails(SourceFile source) {
            // The known name is the only identity these details have, so a null or empty one is
            // rejected when assertions are enabled.
            assert !Strings.isNullOrEmpty(source.getKnownName()) : "can NOT use a source with no known name aka something new";
            this.source = source;
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            return source.getKnownName();
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        @Override
        public TypeReference getTriggerType() {
            throw new UnsupportedOperationException("Can't get Trigger Type for invalid source code unit");
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            throw new UnsupportedOperationException("Can't get Super Type Ref for invalid source code unit");
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            throw new UnsupportedOperationException("Can't get Interface Type Refs for invalid source code unit");
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("namespace", this.source.getNamespace())
                    .add("name", this.source.getKnownName())
                    .toString();
        }

        @Override
        public boolean isTrusted() {
            return this.source.isTrusted();
        }

        @Override
        public boolean isFileBased() {
            return source.isFileBased();
        }

        @Override
        public OldVersionProvider getVersionProvider() {
            return source.getVersionProvider();
        }

        @Override
        public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
            return source.getReferencedPackageVersions();
        }

        @Override
        public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
            return source.getExportedPackageVersions();
        }

        @Override
        public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return source.getInterfacePackageVersions();
        }
    }
}
