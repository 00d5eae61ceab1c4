package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;

public enum TopLevel {
  // A top-level expression is one that can stand on its own as a statement,
  // not just be part of a statement.
  YES,
  NO;

  /**
   * A null expression is never top level.
   */
  public static boolean canBeTopLevel(Expr expr) {
    return expr != null && expr.match(TopLevelBlocks.CAN_EXPR_BE_TOP_LEVEL);
  }
}
