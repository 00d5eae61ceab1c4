/*
 * Holds one compile input as an immutable object implementing SourceInfo: the source text with its
 * version, namespace, flags and package-version maps. Instances are made only through the nested
 * Builder. Its setters return the builder for chaining, and build() hands the whole builder to the
 * private constructor, which reads each field once. Builder fields left unset keep their defaults:
 * an empty body, Version.CURRENT, Namespaces.EMPTY, false flags and empty maps. copy() seeds a new
 * Builder from an existing instance, so a caller can change a few fields and build a variant.
 */
package apex.jorje.semantic.compiler;

import apex.common.tuple.IntPair;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.services.Version;

import com.google.common.collect.MoreMaps;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * Describes a source file in terms of its body, runtime version, and namespace.
 */
public class SourceFile implements SourceInfo {

  private final String body;
  private final Version version;
  private final Namespace namespace;
  /** Whether the source is considered trusted. */
  private final boolean isTrusted;
  /** False for database code, true for file-based code. */
  private final boolean isFileBased;

  /** True for mocked sources. */
  private final boolean isMocked;
  /**
   * Raw flag as set on the builder; the public accessor also reports true for every file-based
   * source, so read it through supportsLongTopLevelIdentifier() rather than this field.
   */
  private final boolean supportsLongTopLevelIdentifier;
  private final String allPackageId;
  /**
   * Equals the body's length unless the builder was given an explicit value, which may differ from
   * the body's length.
   */
  private final int lengthWithComments;
  private final String knownName;
  /**
   * Null unless setOldVersionProvider was called on the builder; the getter returns it unchanged.
   */
  private final OldVersionProvider oldVersionProvider;
  private final Map<Namespace, StructuredVersion> referencedPackageVersions;
  private final Map<IntPair, StructuredVersionRange> exportedPackageVersions;
  private final Map<IntPair, Map<String, StructuredVersion>> interfacePackageVersions;

  /**
   * Reads each builder field once, so setter calls made on the builder after build() do not change
   * this instance.
   */
  private SourceFile(Builder builder) {
    body = builder.body;
    version = builder.version;
    namespace = builder.namespace;
    isTrusted = builder.isTrusted;
    isFileBased = builder.isFileBased;
    isMocked = builder.isMocked;
    supportsLongTopLevelIdentifier = builder.supportsLongTopLevelIdentifier;
    allPackageId = builder.allPackageId;
    // Falls back to the body length when setLengthWithComments was never called; for example, a
    // body of "abc" with no explicit value gives 3. A body set to null would throw here.
    lengthWithComments = builder.lengthWithComments.orElse(body.length());
    knownName = builder.knownName;
    referencedPackageVersions = builder.referencedPackageVersions;
    exportedPackageVersions = builder.exportedPackageVersions;
    interfacePackageVersions = builder.interfacePackageVersions;
    oldVersionProvider = builder.oldVersionProvider;
  }

  public static Builder builder() {
    return new Builder();
  }

  public int getLengthWithComments() {
    return lengthWithComments;
  }

  public String getBody() {
    return body;
  }

  public Version getVersion() {
    return version;
  }

  public Namespace getNamespace() {
    return namespace;
  }

  @Override
  public boolean isTrusted() {
    return isTrusted;
  }

  @Override
  public boolean isFileBased() {
    return isFileBased;
  }

  @Override
  public boolean isMocked() {
    return isMocked;
  }

  /**
   * Whether long top-level identifiers are supported; always true for file-based sources.
   */
  @Override
  public boolean supportsLongTopLevelIdentifier() {
    return supportsLongTopLevelIdentifier || isFileBased;
  }

  @Override
  public OldVersionProvider getVersionProvider() {
    return oldVersionProvider;
  }

  @Override
  public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
    return referencedPackageVersions;
  }

  @Override
  public Map<IntPair, StructuredVersionRange> getExportedPackageVersions() {
    return exportedPackageVersions;
  }

  @Override
  public Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions() {
    return interfacePackageVersions;
  }

  public String getAllPackageId() {
    return allPackageId;
  }

  @Override
  public String toString() {
    // Returns the raw source text, so concatenating or logging a SourceFile prints its whole body.
    return body;
  }

  public String getKnownName() {
    return knownName;
  }

  public Builder copy() {
    // The seed carries only package id, trust and file-based flags, namespace, body, version and
    // known name. The mocked and long-identifier flags, the explicit length, the three
    // package-version maps and the version provider start at builder defaults in the copy.
    return new Builder().setSeed(this);
  }

  public static class Builder {

    private String body = "";
    private Version version = Version.CURRENT;
    private Namespace namespace = Namespaces.EMPTY;
    private boolean isTrusted = false;
    private boolean isFileBased = false;
    private boolean isMocked;
    private boolean supportsLongTopLevelIdentifier;
    private String allPackageId = null;
    /**
     * Empty means no explicit length was given, which lets the SourceFile constructor use the body
     * length instead.
     */
    private Optional<Integer> lengthWithComments = Optional.empty();
    private String knownName = "";
    private Map<Namespace, StructuredVersion> referencedPackageVersions = Collections.emptyMap();
    private Map<IntPair, StructuredVersionRange> exportedPackageVersions = Collections.emptyMap();
    private Map<IntPair, Map<String, StructuredVersion>> interfacePackageVersions =
        Collections.emptyMap();
    /**
     * Has no default value and stays null unless setOldVersionProvider is called.
     */
    private OldVersionProvider oldVersionProvider;

    public Builder() {
      super();
    }

    public SourceFile build() {
      // Requires a file-based source to also be marked trusted; a non-file-based source may have
      // either trust value. The check runs only when Java assertions are enabled; otherwise any
      // combination builds.
      assert isFileBased == isTrusted || !isFileBased : "source cannot be file based and not trusted";
      return new SourceFile(this);
    }

    /**
     * Package-private and used by copy(); it overwrites only the listed fields and leaves every
     * other field of this builder as it was.
     */
    Builder setSeed(SourceFile sourceFile) {
      allPackageId = sourceFile.allPackageId;
      isTrusted = sourceFile.isTrusted;
      isFileBased = sourceFile.isFileBased;
      namespace = sourceFile.namespace;
      body = sourceFile.body;
      version = sourceFile.version;
      knownName = sourceFile.knownName;
      return this;
    }

    public Builder setBody(String body) {
      this.body = body;
      return this;
    }

    public Builder setVersion(Version version) {
      this.version = version;
      return this;
    }

    public Builder setReferencedPackageVersions(
        Map<Namespace, StructuredVersion> referencedPackageVersions) {
      this.referencedPackageVersions = MoreMaps.toEmptyMap(referencedPackageVersions);
      return this;
    }

    public Builder setExportedPackageVersions(
        Map<IntPair, StructuredVersionRange> exportedPackageVersions) {
      this.exportedPackageVersions = MoreMaps.toEmptyMap(exportedPackageVersions);
      return this;
    }

    public Builder setInterfacePackageVersions(
        Map<IntPair, Map<String, StructuredVersion>> interfacePackageVersions) {
      this.interfacePackageVersions = MoreMaps.toEmptyMap(interfacePackageVersions);
      return this;
    }

    public Builder setNamespace(Namespace namespace) {
      this.namespace = namespace;
      return this;
    }

    public Builder setTrusted(boolean isTrusted) {
      this.isTrusted = isTrusted;
      return this;
    }

    public Builder setFileBased(boolean isFileBased) {
      this.isFileBased = isFileBased;
      return this;
    }

    @SfdcCalled
    public Builder setMocked(boolean isMocked) {
      this.isMocked = isMocked;
      return this;
    }

    @SfdcCalled
    public Builder setSupportsLongTopLevelIdentifier(boolean supportsLongTopLevelIdentifier) {
      this.supportsLongTopLevelIdentifier = supportsLongTopLevelIdentifier;
      return this;
    }

    public Builder setAllPackageId(String allPackageId) {
      this.allPackageId = allPackageId;
      return this;
    }

    public Builder setLengthWithComments(int lengthWithComments) {
      // Wrapping the value in an Optional marks it as explicitly set, so even 0 overrides the
      // body-length fallback.
      this.lengthWithComments = Optional.of(lengthWithComments);
      return this;
    }

    public Builder setKnownName(String knownName) {
      this.knownName = knownName;
      return this;
    }

    @SfdcCalled
    public Builder setOldVersionProvider(OldVersionProvider oldVersionProvider) {
      this.oldVersionProvider = oldVersionProvider;
      return this;
    }
  }
}
