package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

/**
 * Assignability that also takes the expression into account: a query result may be assigned to
 * a single SObject as well as to a list, and a type pattern may narrow an expression's type.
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
   * Whether the value of the expression may be assigned to target.
   */
  public static boolean isAssignable(
      TypeInfo definingType, Expression expression, TypeInfo target) {
    TypeInfo type = expression.getType();
    return Distance.get().canAssign(definingType, type, target)
        || (expression instanceof SoqlExpression
            && CollectionTypeInfoUtil.isList(type)
            && Distance.get()
                .canAssign(definingType, CollectionTypeInfoUtil.getElementType(type), target));
  }

  /**
   * Whether a value of one type may be a value of the other: one is assignable to the other.
   */
  static boolean areRelated(TypeInfo definingType, TypeInfo a, TypeInfo b) {
    return Distance.get().canAssign(definingType, a, b)
        || Distance.get().canAssign(definingType, b, a);
  }

  /**
   * The type two related values share (Distance), or null when they are not related.
   */
  static TypeInfo getCommonType(TypeInfo definingType, TypeInfo a, TypeInfo b) {
    return areRelated(definingType, a, b) ? Distance.get().getCommonType(definingType, a, b) : null;
  }
}
