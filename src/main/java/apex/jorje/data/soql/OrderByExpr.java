/*
 * Represents one ORDER BY key as either a field or a DISTANCE call, and both variants carry the
 * same optional direction and nulls placement. Callers branch through match and a MatchBlock, and
 * the private constructor keeps these two the only variants.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * One entry of ORDER BY.
 */
public abstract class OrderByExpr extends Node {
    private OrderByExpr(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(OrderByValue x);
        R _case(OrderByDistance x);
    }

    /** field ASC|DESC NULLS FIRST|LAST */
    public static final class OrderByValue extends OrderByExpr {
        public final Field field;
        /**
         * Empty when neither ASC nor DESC was written; no default is filled in, so consumers must
         * choose one.
         */
        public final Optional<OrderDirection> direction;
        /**
         * Empty when neither NULLS FIRST nor NULLS LAST was written; OrderNull.toString gives the
         * keyword text to print back.
         */
        public final Optional<OrderNull> nulls;

        public OrderByValue(Location loc, Field field, Optional<OrderDirection> direction, Optional<OrderNull> nulls) {
            super(loc);
            this.field = field;
            this.direction = direction;
            this.nulls = nulls;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** DISTANCE(..) ASC|DESC NULLS FIRST|LAST */
    public static final class OrderByDistance extends OrderByExpr {
        /**
         * direction and nulls follow the same empty-when-absent rule as in OrderByValue.
         */
        public final DistanceFunctionExpr distance;
        public final Optional<OrderDirection> direction;
        public final Optional<OrderNull> nulls;

        public OrderByDistance(Location loc, DistanceFunctionExpr distance, Optional<OrderDirection> direction,
                Optional<OrderNull> nulls) {
            super(loc);
            this.distance = distance;
            this.direction = direction;
            this.nulls = nulls;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
