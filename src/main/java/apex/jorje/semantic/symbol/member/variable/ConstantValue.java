/*
 * Extracts the compile-time value of a field initializer by walking the expression with an Expr
 * match block. Literals yield their literal object, parentheses and unary plus pass the inner
 * value through, and unary minus negates numeric results. Any other expression yields null.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.ast.Expr;

import java.math.BigDecimal;
import java.util.Optional;

public final class ConstantValue {
    private static final Expr.MatchBlock<Object> GET_VALUE = new Expr.MatchBlockWithDefault<Object>() {
        @Override
        public Object _case(Expr.PrefixExpr x) {
            switch (x.op) {
            case POSITIVE:
                // A null inner expression yields null rather than throwing.
                return Optional.ofNullable(x.expr).map(expr -> expr.match(this)).orElse(null);
            case NEGATIVE:
                // For example, -(5) matches the nested 5, and negate turns it into -5; negating a
                // non-numeric literal such as a string yields null.
                return Optional.ofNullable(x.expr).map(expr -> expr.match(this)).map(this::negate).orElse(null);
            default:
                return null;
            }
        }

        @Override
        public Object _case(Expr.LiteralExpr x) {
            return x.literal;
        }

        @Override
        public Object _case(Expr.NestedExpr x) {
            return Optional.ofNullable(x.expr).map(expr -> (expr.match(this))).orElse(null);
        }

        @Override
        protected Object _default(Expr x) {
            return null;
        }

        // Integer, Long and Double are multiplied by minus one in their own type, and BigDecimal
        // uses negate; any other type yields null.
        private Object negate(Object value) {
            if (value instanceof Integer) {
                return -1 * ((Integer) value);
            }

            if (value instanceof Long) {
                return -1L * (Long) value;
            }

            if (value instanceof Double) {
                return -1.0 * (Double) value;
            }

            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).negate();
            }

            return null;
        }
    };

    /**
     * An empty Optional, meaning no initializer, gives null.
     */
    public static Object get(Optional<Expr> assignment) {
        return assignment.map(ConstantValue::get).orElse(null);
    }

    public static Object get(Expr assignment) {
        return assignment.match(GET_VALUE);
    }
}
