package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Assignment compatibility between types, as seen from a referencing type.
 */
public final class Distance {
  private static final Distance INSTANCE = new Distance();

  private Distance() {
  }

  public static Distance get() {
    return INSTANCE;
  }

  /**
   * Whether a value of type from may be assigned to a target of type to.
   */
  public boolean canAssign(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
    throw new UnsupportedOperationException("TODO: tell whether from converts to to (same type, subtype, interface, numeric widening, null, generic rules) as seen from referencingType");
  }

  /**
   * The type in which two values are compared, e.g. a switch value and a when value.
   */
  public TypeInfo getCommonType(TypeInfo referencingType, TypeInfo a, TypeInfo b) {
    throw new UnsupportedOperationException("TODO: return the type both a and b convert to for a comparison (e.g. Integer and Long give Long), as seen from referencingType");
  }
}
