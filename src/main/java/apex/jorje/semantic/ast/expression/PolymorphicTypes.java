package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

/**
 * Assignability of expressions (a query result may be assigned to a single SObject as well as to
 * a list: Distance), of the types a type pattern may narrow an expression to, and of casts.
 */
public final class PolymorphicTypes {
  private PolymorphicTypes() {}

  /**
   * Whether a when type can match a value of the switch expression.
   */
  public static boolean isAssignable(TypeInfo definingType, TypeInfo type, Expression expression) {
    return areRelated(definingType, type, expression.getType());
  }

  /**
   * Whether the value of the expression may be assigned to target. A type that doesn't resolve is
   * reported where it is named, so a value of it, or a target of it, takes any assignment.
   */
  public static boolean isAssignable(
      TypeInfo definingType, Expression expression, TypeInfo target) {
    return !expression.getType().isResolved() || !target.isResolved()
        || Distance.get().canAssign(definingType, expression.getType(), target);
  }

  /**
   * Whether a value of one type may be a value of the other: one is assignable to the other.
   */
  static boolean areRelated(TypeInfo definingType, TypeInfo a, TypeInfo b) {
    return Distance.get().canAssign(definingType, a, b)
        || Distance.get().canAssign(definingType, b, a);
  }

  /**
   * Whether a value of one type may be cast to the other or tested for it: related types, or an
   * interface and an interface or a class that is not final, since a subtype may implement it.
   */
  static boolean areCastable(TypeInfo definingType, TypeInfo a, TypeInfo b) {
    return areRelated(definingType, a, b) || mayImplement(a, b) || mayImplement(b, a);
  }

  /**
   * Whether a subtype of type may implement the interface: type is an interface, or a class that
   * is not final (abstract or virtual).
   */
  private static boolean mayImplement(TypeInfo type, TypeInfo interfaceType) {
    boolean extendable = type.getUnitType() == UnitType.INTERFACE
        || (type.getUnitType() == UnitType.CLASS
            && !type.getModifiers().none(ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.VIRTUAL));
    return interfaceType.getUnitType() == UnitType.INTERFACE && extendable;
  }

  /**
   * The type two related values share (Distance), or null when they are not related.
   */
  static TypeInfo getCommonType(TypeInfo definingType, TypeInfo a, TypeInfo b) {
    return areRelated(definingType, a, b) ? Distance.get().getCommonType(definingType, a, b) : null;
  }
}
