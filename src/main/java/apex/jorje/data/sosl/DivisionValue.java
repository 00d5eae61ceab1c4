/*
 * Models the value after WITH DIVISION = as either a quoted literal or a colon bind expression. A
 * caller passes a MatchBlock to match, and each subclass calls the case for its own type.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import apex.jorje.data.soql.ColonExpr;

/**
 * The division of WITH DIVISION.
 */
public abstract class DivisionValue extends Node {
    /**
     * Private, so only the two nested classes extend it.
     */
    private DivisionValue(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(DivisionLiteral x);
        R _case(DivisionExpr x);
    }

    /** 'literal' */
    public static final class DivisionLiteral extends DivisionValue {
        public final String literal;

        public DivisionLiteral(Location loc, String literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** :expr */
    public static final class DivisionExpr extends DivisionValue {
        /**
         * Reuses the SOQL ColonExpr type for the bound expression.
         */
        public final ColonExpr expr;

        public DivisionExpr(Location loc, ColonExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
