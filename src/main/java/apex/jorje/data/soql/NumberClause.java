/*
 * Represents a number in a query as either a literal or a bound Apex expression, and the private
 * constructor keeps these two the only variants. Callers branch through match and a MatchBlock.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * A number in a query: a literal or a bound Apex expression.
 */
public abstract class NumberClause extends Node {
    private NumberClause(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(NumberLiteral x);
        R _case(NumberExpr x);
    }

    /** An Integer, Long or BigDecimal, signed. */
    public static final class NumberLiteral extends NumberClause {
        /**
         * The runtime type varies, so compare by numeric value rather than with equals: Integer 5
         * and Long 5 are not equal, and neither are BigDecimal 1.0 and 1.00.
         */
        public final Number value;

        public NumberLiteral(Location loc, Number value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** :expr */
    public static final class NumberExpr extends NumberClause {
        public final ColonExpr expr;

        public NumberExpr(Location loc, ColonExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
