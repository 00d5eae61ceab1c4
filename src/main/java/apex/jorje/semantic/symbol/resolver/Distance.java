package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Assignment compatibility between types, as seen from a referencing type: equivalent types (with
 * the referencing type's version rules), null to any Apex type, subtypes to their super types and
 * interfaces, anything to Object, numeric widening along Integer, Long, Double, Decimal (and a
 * Decimal to a Double, as in {@code Double d = 1.5;}), String and Id either way, lists whose
 * element types are subtypes, maps of one key type whose value types are subtypes (a trigger's
 * Map&lt;Id, Account&gt; to Map&lt;Id, SObject&gt;), and a query result list to the SObject type of
 * its single row.
 */
public final class Distance {
  private static final Distance INSTANCE = new Distance();
  private static final Map<BasicType, Integer> NUMERIC_RANK = new EnumMap<>(BasicType.class);

  static {
    NUMERIC_RANK.put(BasicType.INTEGER, 0);
    NUMERIC_RANK.put(BasicType.LONG, 1);
    NUMERIC_RANK.put(BasicType.DOUBLE, 2);
    NUMERIC_RANK.put(BasicType.DECIMAL, 3);
  }

  private Distance() {
  }

  public static Distance get() {
    return INSTANCE;
  }

  /**
   * Whether a value of type from may be assigned to a target of type to. Unresolved types are
   * assignable only to an equivalent type.
   */
  public boolean canAssign(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
    if (isSubtype(referencingType, from, to)) {
      return true;
    }
    if (!from.isResolved() || !to.isResolved() || isPrimitive(to)) {
      return false;
    }
    if (TypeInfoEquivalence.isEquivalent(from, InternalTypeInfos.NULL)) {
      return to.getBasicType() != BasicType.VOID;
    }
    if (CollectionTypeInfoUtil.isQueryResultList(from) && to.getBasicType() == BasicType.SOBJECT) {
      return isSubtype(referencingType, CollectionTypeInfoUtil.getElementType(from), to);
    }
    BasicType fromBasic = from.getBasicType();
    BasicType toBasic = to.getBasicType();
    if (NUMERIC_RANK.containsKey(fromBasic) && NUMERIC_RANK.containsKey(toBasic)) {
      return NUMERIC_RANK.get(fromBasic) < NUMERIC_RANK.get(toBasic) || isNarrowing(from, to);
    }
    return (fromBasic == BasicType.STRING && toBasic == BasicType.ID)
        || (fromBasic == BasicType.ID && toBasic == BasicType.STRING);
  }

  /**
   * Whether assigning a value of type from to type to narrows it: a Decimal to a Double.
   */
  public boolean isNarrowing(TypeInfo from, TypeInfo to) {
    return from.getBasicType() == BasicType.DECIMAL && to.getBasicType() == BasicType.DOUBLE;
  }

  /**
   * Whether a value of type from is a value of type to without any conversion: an equivalent
   * type, a super type, an implemented interface, Object, SObject for a concrete SObject, a list
   * of such element types, or a map of the same key type and such value types.
   */
  private boolean isSubtype(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
    if (TypeInfoEquivalence.isEquivalent(referencingType.getCodeUnitDetails().getVersion(), from, to)) {
      return true;
    }
    if (!from.isResolved() || !to.isResolved() || isPrimitive(from)
        || from.getBasicType() == BasicType.VOID || TypeInfoEquivalence.isEquivalent(from, InternalTypeInfos.NULL)) {
      return false;
    }
    if (TypeInfoEquivalence.isEquivalent(to, TypeInfos.OBJECT)
        || (from.getBasicType() == BasicType.SOBJECT && TypeInfoEquivalence.isEquivalent(to, TypeInfos.SOBJECT))) {
      return true;
    }
    if (CollectionTypeInfoUtil.isList(from) && CollectionTypeInfoUtil.isList(to)) {
      return isSubtype(referencingType, CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getElementType(to));
    }
    if (CollectionTypeInfoUtil.isMap(from) && CollectionTypeInfoUtil.isMap(to)) {
      return TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getKeyType(from), CollectionTypeInfoUtil.getKeyType(to))
          && isSubtype(referencingType, CollectionTypeInfoUtil.getValueType(from), CollectionTypeInfoUtil.getValueType(to));
    }
    for (TypeInfo parent : new SuperTypeIterable(from.parents().superType())) {
      if (TypeInfoEquivalence.isEquivalent(parent, to)) {
        return true;
      }
    }
    return to.getUnitType() == UnitType.INTERFACE
        && from.parents().allInterfaces().stream().anyMatch(type -> TypeInfoEquivalence.isEquivalent(type, to));
  }

  private static boolean isPrimitive(TypeInfo type) {
    return type == InternalTypeInfos.PRIMITIVE_BOOLEAN || type == InternalTypeInfos.PRIMITIVE_INTEGER;
  }

  /**
   * The type in which two values are compared, e.g. a switch value and a when value: Id for Id
   * and String, the higher of two numeric types (Long for Integer and Long), the target when one
   * converts to the other, else the nearest super type of a that b converts to.
   */
  public TypeInfo getCommonType(TypeInfo referencingType, TypeInfo a, TypeInfo b) {
    if (a.getBasicType() == BasicType.ID && b.getBasicType() == BasicType.STRING) {
      return a;
    }
    if (NUMERIC_RANK.containsKey(a.getBasicType()) && NUMERIC_RANK.containsKey(b.getBasicType())) {
      return NUMERIC_RANK.get(a.getBasicType()) < NUMERIC_RANK.get(b.getBasicType()) ? b : a;
    }
    if (canAssign(referencingType, a, b)) {
      return b;
    }
    if (canAssign(referencingType, b, a)) {
      return a;
    }
    for (TypeInfo parent : new SuperTypeIterable(a.parents().superType())) {
      if (canAssign(referencingType, b, parent)) {
        return parent;
      }
    }
    return TypeInfos.OBJECT;
  }
}
