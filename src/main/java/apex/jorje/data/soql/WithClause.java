/*
 * Models a query's WITH clause as either a name = value pair or a list of data categories. A
 * caller passes a MatchBlock to match, and each subclass calls the case for its own type.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * WITH name = expr, or WITH DATA CATEGORY ...
 */
public abstract class WithClause extends Node {
    /**
     * Private, so only the two nested classes extend it.
     */
    private WithClause(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WithValue x);
        R _case(WithDataCategories x);
    }

    /**
     * WITH name = expr, with the name held as a field identifier and the value as a query
     * expression.
     */
    public static final class WithValue extends WithClause {
        public final FieldIdentifier name;
        public final QueryExpr expr;

        public WithValue(Location loc, FieldIdentifier name, QueryExpr expr) {
            super(loc);
            this.name = name;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Categories joined by AND. */
    public static final class WithDataCategories extends WithClause {
        public final List<DataCategory> categories;

        public WithDataCategories(Location loc, List<DataCategory> categories) {
            super(loc);
            this.categories = categories;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
