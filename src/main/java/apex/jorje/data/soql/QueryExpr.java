/*
 * Represents a value in a query as a closed pair of variants: a literal or a bound Apex
 * expression. Callers branch through match and a MatchBlock, and the private constructor keeps
 * these two the only cases.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * A value in a query: a literal or a bound Apex expression.
 */
public abstract class QueryExpr extends Node {
    private QueryExpr(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(QueryLiteralExpr x);
        R _case(ApexExpr x);
    }

    /**
     * Wraps a QueryLiteral, which has its own MatchBlock, so handling a literal value takes a
     * second match on the literal field.
     */
    public static final class QueryLiteralExpr extends QueryExpr {
        public final QueryLiteral literal;

        public QueryLiteralExpr(Location loc, QueryLiteral literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** :expr */
    public static final class ApexExpr extends QueryExpr {
        public final ColonExpr expr;

        public ApexExpr(Location loc, ColonExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
