/*
 * Represents a version as a major and minor integer pair, with equality on both numbers and
 * ordering by major first, then minor. Public instances come from create(), which goes through a
 * shared interner whose factory is the private constructor. The two bound constants are built
 * directly instead.
 */
package apex.jorje.semantic.compiler;

import apex.common.base.ObjectHash;
import apex.common.tuple.IntPairInterner;
import apex.jorje.semantic.common.SfdcCalled;

import java.util.Objects;

public class StructuredVersion implements Comparable<StructuredVersion> {

  /** Lowest version possible. */
  @SfdcCalled
  public static final StructuredVersion DEFAULT_MIN_VERSION = new StructuredVersion(0, 0);
  /** Highest version possible. */
  public static final StructuredVersion DEFAULT_MAX_VERSION =
      new StructuredVersion(Integer.MAX_VALUE, Integer.MAX_VALUE);

  private static final IntPairInterner<StructuredVersion> INTERNER =
      new IntPairInterner<>(StructuredVersion::new);

  private final int majorVersion;
  private final int minorVersion;

  private StructuredVersion(int majorVersion, int minorVersion) {
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
  }

  public static StructuredVersion create(int majorVersion, int minorVersion) {
    return INTERNER.intern(majorVersion, minorVersion);
  }

  @SfdcCalled
  public int getMinorVersion() {
    return minorVersion;
  }

  @SfdcCalled
  public int getMajorVersion() {
    return majorVersion;
  }

  @Override
  public int hashCode() {
    return ObjectHash.hash(majorVersion, minorVersion);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    StructuredVersion other = (StructuredVersion) obj;
    // Compares the numbers rather than identity, so equal versions match whether or not they came
    // from the interner.
    return Objects.equals(majorVersion, other.majorVersion)
        && Objects.equals(minorVersion, other.minorVersion);
  }

  @Override
  public String toString() {
    return majorVersion + "." + minorVersion;
  }

  @Override
  public int compareTo(StructuredVersion other) {
    // Majors decide unless they are equal, then minors do. For example, 2.9 against 3.0 gives 2 -
    // 3 = -1, and 3.2 against 3.7 gives 2 - 7 = -5; callers should rely only on the sign.
    return majorVersion == other.majorVersion
        ? minorVersion - other.minorVersion
        : majorVersion - other.majorVersion;
  }
}
