/*
 * Models what may follow the name in a SOSL WITH clause: a quoted string, an IN list of strings, a
 * boolean, or a parenthesized target=number pair. A caller passes a MatchBlock to match, and each
 * subclass calls the case for its own type. When no value is written, SearchWithClause holds an
 * empty Optional; there is no separate kind for it here.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * What follows the name in a SOSL WITH clause.
 */
public abstract class SearchWithClauseValue extends Node {
    /**
     * Private, so only the four nested classes extend it.
     */
    private SearchWithClauseValue(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SearchWithStringValue x);
        R _case(SearchWithInValue x);
        R _case(SearchWithBooleanValue x);
        R _case(SearchWithTargetValue x);
    }

    /** = 'value' */
    public static final class SearchWithStringValue extends SearchWithClauseValue {
        public final String value;

        public SearchWithStringValue(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** IN ('value', ..) */
    public static final class SearchWithInValue extends SearchWithClauseValue {
        /**
         * The quoted values in the list order given, held as plain strings.
         */
        public final List<String> values;

        public SearchWithInValue(Location loc, List<String> values) {
            super(loc);
            this.values = values;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** = true or = false */
    public static final class SearchWithBooleanValue extends SearchWithClauseValue {
        /**
         * A primitive, so the value is never null.
         */
        public final boolean value;

        public SearchWithBooleanValue(Location loc, boolean value) {
            super(loc);
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** (target=value), e.g. (target_length=120). */
    public static final class SearchWithTargetValue extends SearchWithClauseValue {
        public final Identifier target;
        /**
         * Declared as Number, so callers choose how to convert it, e.g. intValue() for 120.
         */
        public final Number value;

        public SearchWithTargetValue(Location loc, Identifier target, Number value) {
            super(loc);
            this.target = target;
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
