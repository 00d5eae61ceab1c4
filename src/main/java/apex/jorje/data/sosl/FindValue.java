/*
 * Models the FIND search term as either a quoted string or a colon bind expression, and reuses the
 * SOQL ColonExpr type for the bind. A caller passes a MatchBlock to match, and each subclass calls
 * the case for its own type.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import apex.jorje.data.soql.ColonExpr;

/**
 * The search term.
 */
public abstract class FindValue extends Node {
    /**
     * Private, so only the two nested classes extend it, which keeps MatchBlock complete.
     */
    private FindValue(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(FindString x);
        R _case(FindExpr x);
    }

    /** 'value'; value is the text between the quotes. */
    public static final class FindString extends FindValue {
        public final String value;

        public FindString(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** :expr */
    public static final class FindExpr extends FindValue {
        public final ColonExpr expr;

        public FindExpr(Location loc, ColonExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
