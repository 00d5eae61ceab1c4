/*
 * Models one entry of a select list as a closed set of four node kinds: a column, a child
 * sub-query, a TYPEOF expression and a DISTANCE expression. A caller reads an entry by passing a
 * MatchBlock to match. Each subclass calls the case overload for its own type, so the result comes
 * from exactly one case.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * One entry of a select list.
 */
public abstract class SelectExpr extends Node {
    /**
     * Private, so no class outside this file can add a fifth kind that MatchBlock would not cover.
     */
    private SelectExpr(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Adding a kind means adding a case here and to every implementation, since each
     * implementation must handle all four.
     */
    public interface MatchBlock<R> {
        R _case(SelectColumnExpr x);
        R _case(SelectInnerQuery x);
        R _case(SelectCaseExpr x);
        R _case(SelectDistanceExpr x);
    }

    /** A field, or a function of one, with an optional alias: Name, COUNT(Id) total, toLabel(Status). */
    public static final class SelectColumnExpr extends SelectExpr {
        public final Field field;
        /**
         * Empty when the column is written without an alias.
         */
        public final Optional<Identifier> alias;

        public SelectColumnExpr(Location loc, Field field, Optional<Identifier> alias) {
            super(loc);
            this.field = field;
            this.alias = alias;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A sub-query on a child relationship: (SELECT .. FROM Contacts). */
    public static final class SelectInnerQuery extends SelectExpr {
        public final Query query;

        public SelectInnerQuery(Location loc, Query query) {
            super(loc);
            this.query = query;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** TYPEOF .. END */
    public static final class SelectCaseExpr extends SelectExpr {
        public final CaseExpr expr;

        public SelectCaseExpr(Location loc, CaseExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** DISTANCE(..) with an optional alias. */
    public static final class SelectDistanceExpr extends SelectExpr {
        public final DistanceFunctionExpr expr;
        /**
         * Empty when no alias follows the DISTANCE call.
         */
        public final Optional<Identifier> alias;

        public SelectDistanceExpr(Location loc, DistanceFunctionExpr expr, Optional<Identifier> alias) {
            super(loc);
            this.expr = expr;
            this.alias = alias;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
