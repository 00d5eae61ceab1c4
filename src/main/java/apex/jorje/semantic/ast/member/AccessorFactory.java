package apex.jorje.semantic.ast.member;

/**
 * Names the accessor methods of properties. The name cannot clash with a method written in
 * source, since source identifiers do not start with an underscore.
 */
public final class AccessorFactory {
  private static final String PREFIX = "__accessor_";

  private AccessorFactory() {
  }

  /**
   * The name shared by the getter and the setter of the property.
   */
  public static String name(String propertyName) {
    return PREFIX + propertyName;
  }
}
