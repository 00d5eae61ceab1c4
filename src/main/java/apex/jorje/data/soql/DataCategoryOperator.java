/*
 * Represents the four data category operators as a closed set of variants, each carrying only a
 * location, so the keyword is told by the class alone. Callers branch with match and a MatchBlock,
 * which calls back the _case overload for the operator's exact class.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * The operator of a data category filter.
 */
public abstract class DataCategoryOperator extends Node {
    /**
     * Private, so the four nested classes are the only operators and MatchBlock covers each of
     * them.
     */
    private DataCategoryOperator(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * The result type R lets one visitor, for example, map each operator back to its keyword text.
     */
    public interface MatchBlock<R> {
        R _case(DataCategoryAt x);
        R _case(DataCategoryAbove x);
        R _case(DataCategoryBelow x);
        R _case(DataCategoryAboveOrBelow x);
    }

    /** AT */
    public static final class DataCategoryAt extends DataCategoryOperator {
        public DataCategoryAt(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** ABOVE */
    public static final class DataCategoryAbove extends DataCategoryOperator {
        public DataCategoryAbove(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** BELOW */
    public static final class DataCategoryBelow extends DataCategoryOperator {
        public DataCategoryBelow(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** ABOVE_OR_BELOW */
    public static final class DataCategoryAboveOrBelow extends DataCategoryOperator {
        public DataCategoryAboveOrBelow(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
