/*
 * Models what follows SELECT as a closed set of two node kinds: a count or a list of columns.
 * Callers branch on the kind through match, which each subclass answers by calling the MatchBlock
 * case for its own type.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * What follows SELECT.
 */
public abstract class SelectClause extends Node {
    /**
     * Private, so only the nested classes can extend it, which keeps MatchBlock's two cases
     * complete.
     */
    private SelectClause(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SelectCount x);
        R _case(SelectColumns x);
    }

    /** COUNT(), a count query. */
    public static final class SelectCount extends SelectClause {
        public SelectCount(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A list of select expressions. */
    public static final class SelectColumns extends SelectClause {
        public final List<SelectExpr> exprs;

        public SelectColumns(Location loc, List<SelectExpr> exprs) {
            super(loc);
            this.exprs = exprs;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
