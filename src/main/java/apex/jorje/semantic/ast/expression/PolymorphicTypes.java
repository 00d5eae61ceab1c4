package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.type.TypeInfo;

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
    throw new UnsupportedOperationException(
        "TODO: true when the expression's type can hold a value of type: assignable either way "
            + "(Distance.canAssign), e.g. SObject and a concrete SObject type");
  }

  /**
   * Whether the value of the expression may be assigned to target.
   */
  public static boolean isAssignable(
      TypeInfo definingType, Expression expression, TypeInfo target) {
    throw new UnsupportedOperationException(
        "TODO: Distance.canAssign of the expression's type to target, plus the polymorphic "
            + "results: a SOQL query to a single SObject (or Integer for count())");
  }
}
