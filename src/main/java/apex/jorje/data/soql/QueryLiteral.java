/*
 * Represents each kind of SOQL literal as a closed set of ten immutable variants; where the
 * variant allows, the value is held as a java.time or Number type rather than as source text.
 * Callers branch with match and a MatchBlock, which calls back the _case overload for the
 * variant's exact class, and the private constructor keeps these ten the only cases.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.time.LocalDate;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.util.Optional;

/**
 * A SOQL literal.
 */
public abstract class QueryLiteral extends Node {
    private QueryLiteral(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Ten overloads, one per variant; adding one makes every implementation fail to compile until
     * it handles the new kind.
     */
    public interface MatchBlock<R> {
        R _case(QueryString x);
        R _case(QueryNumber x);
        R _case(QueryTrue x);
        R _case(QueryFalse x);
        R _case(QueryNull x);
        R _case(QueryDate x);
        R _case(QueryDateTime x);
        R _case(QueryTime x);
        R _case(QueryDateFormula x);
        R _case(QueryCurrency x);
    }

    /** The text between the quotes, as written. */
    public static final class QueryString extends QueryLiteral {
        public final String literal;

        public QueryString(Location loc, String literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** An Integer, Long or BigDecimal, signed. */
    public static final class QueryNumber extends QueryLiteral {
        /**
         * Mixed runtime types make equals unreliable for comparing values: Integer 5 does not
         * equal Long 5, and BigDecimal 2.5 does not equal 2.50.
         */
        public final Number literal;

        public QueryNumber(Location loc, Number literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** TRUE */
    public static final class QueryTrue extends QueryLiteral {
        /**
         * TRUE, FALSE and NULL carry no value, so the class alone identifies the literal.
         */
        public QueryTrue(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** FALSE */
    public static final class QueryFalse extends QueryLiteral {
        public QueryFalse(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** NULL */
    public static final class QueryNull extends QueryLiteral {
        public QueryNull(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** 2020-01-31 */
    public static final class QueryDate extends QueryLiteral {
        /**
         * LocalDate has no time or zone, so the value equals only another value for the same
         * calendar date.
         */
        public final LocalDate literal;

        public QueryDate(Location loc, LocalDate literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** 2020-01-31T10:00:00Z, converted to GMT. */
    public static final class QueryDateTime extends QueryLiteral {
        /**
         * ZonedDateTime.equals also compares the zone, so two values for the same instant in
         * different zones are unequal; use isEqual to compare instants.
         */
        public final ZonedDateTime literal;

        public QueryDateTime(Location loc, ZonedDateTime literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** 10:00:00.000Z, converted to UTC. */
    public static final class QueryTime extends QueryLiteral {
        /**
         * OffsetTime.equals compares both local time and offset, so 10:00Z and 11:00+01:00 are
         * unequal under equals but equal under isEqual.
         */
        public final OffsetTime literal;

        public QueryTime(Location loc, OffsetTime literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A date literal such as TODAY, or with a count such as LAST_N_DAYS:5. */
    public static final class QueryDateFormula extends QueryLiteral {
        public final Identifier name;
        /**
         * Empty when the formula is written without a count, as with TODAY; the count is an
         * Integer, so it is limited to the int range.
         */
        public final Optional<Integer> n;

        public QueryDateFormula(Location loc, Identifier name, Optional<Integer> n) {
            super(loc);
            this.name = name;
            this.n = n;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A currency amount as written, e.g. USD100.50. */
    public static final class QueryCurrency extends QueryLiteral {
        /**
         * Kept as one string, so the currency code and the amount are not split apart; consumers
         * that need the number must parse it themselves.
         */
        public final String literal;

        public QueryCurrency(Location loc, String literal) {
            super(loc);
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
