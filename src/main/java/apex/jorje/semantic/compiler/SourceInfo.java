package apex.jorje.semantic.compiler;

import apex.common.tuple.IntPair;
import apex.jorje.semantic.common.SfdcCalled;

import java.util.Map;

/**
 * An object that contains information about a single source file.
 * Implemented by {@link SourceFile}.
 */
public interface SourceInfo {
  /**
   * SourceFile requires any file-based source to also be trusted.
   */
  boolean isTrusted();

  boolean isFileBased();

  /**
   * Non-mocked unless overridden; SourceFile returns its builder setting.
   */
  default boolean isMocked() {
    return false;
  }

  /**
   * Whether long top-level identifiers are supported.
   */
  default boolean supportsLongTopLevelIdentifier() {
    return false;
  }

  @SfdcCalled
  OldVersionProvider getVersionProvider();

  Map<Namespace, StructuredVersion> getReferencedPackageVersions();

  Map<IntPair, StructuredVersionRange> getExportedPackageVersions();

  Map<IntPair, Map<String, StructuredVersion>> getInterfacePackageVersions();
}
