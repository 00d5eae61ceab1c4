/*
 * Holds the matcher that TopLevel.canBeTopLevel applies to decide whether an expression may stand
 * alone as a statement. Assignments, postfix operations, new expressions and the four method-call
 * forms qualify. Prefix and nested expressions defer to their inner content, and every other form
 * falls to the default of false.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;

final class TopLevelBlocks {
  private TopLevelBlocks() {}

  static final Expr.MatchBlock<Boolean> CAN_EXPR_BE_TOP_LEVEL =
      new Expr.MatchBlockWithDefault<Boolean>() {
        @Override
        public Boolean _case(Expr.AssignmentExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.PrefixExpr x) {
          // +foo is top level only if its operand is
          if (x.op == PrefixOp.POSITIVE) {
            return TopLevel.canBeTopLevel(x.expr);
          }

          // Any other prefix operator qualifies only if it is an increment or decrement, so ++x
          // does.
          return x.op.isIncOrDec();
        }

        @Override
        public Boolean _case(Expr.PostfixExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.MethodCallExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.JavaMethodCallExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.SuperMethodCallExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.ThisMethodCallExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.NewExpr x) {
          return true;
        }

        @Override
        public Boolean _case(Expr.NestedExpr x) {
          // Parentheses are looked through recursively, so ((foo())) qualifies because each layer
          // unwraps down to the call.
          return TopLevel.canBeTopLevel(x.expr);
        }

        @Override
        protected Boolean _default(Expr x) {
          return false;
        }
      };
}
