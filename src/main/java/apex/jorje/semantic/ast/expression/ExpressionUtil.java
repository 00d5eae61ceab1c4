package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;

/**
 * Questions about expressions that several nodes ask.
 */
public final class ExpressionUtil {
  private ExpressionUtil() {}

  /**
   * Whether a store created under this node is the initializing store of a declaration, which
   * may write a final field.
   */
  public static boolean isInitialStore(AstNode definingNode) {
    return definingNode instanceof VariableDeclaration || definingNode instanceof FieldDeclaration;
  }

  public static boolean isSoqlOrSosl(Expression expression) {
    return expression instanceof SoqlExpression || expression instanceof SoslExpression;
  }

  /**
   * Whether a member of the value of this dotted expression may be assigned to. Expression.NOOP
   * (no dotted expression) is assignable.
   */
  public static boolean isAssignableExpression(Expression expression) {
    throw new UnsupportedOperationException(
        "TODO: decide which dotted expressions may have a member assigned (NOOP, variables, "
            + "this, super, method results, array elements ...) and which not (e.g. literals)");
  }

  /**
   * A literal, possibly in parentheses.
   */
  public static boolean isLiteralExpression(Expression expression) {
    return getLiteralExpression(expression) != null;
  }

  /**
   * The literal inside any parentheses, or null when the expression is no literal.
   */
  public static LiteralExpression getLiteralExpression(Expression expression) {
    Expression inner = expression;
    while (inner instanceof NestedExpression) {
      inner = ((NestedExpression) inner).getExpression();
    }
    return inner instanceof LiteralExpression ? (LiteralExpression) inner : null;
  }
}
