/*
 * Represents the point passed to DISTANCE as one of two variants: a GEOLOCATION literal or a bound
 * Apex expression. Callers branch with match and a MatchBlock, and the private constructor keeps
 * these two the only cases.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * The second argument of DISTANCE.
 */
public abstract class Geolocation extends Node {
    private Geolocation(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(GeolocationLiteral x);
        R _case(GeolocationExpr x);
    }

    /** GEOLOCATION(latitude, longitude) */
    public static final class GeolocationLiteral extends Geolocation {
        /**
         * Each coordinate is a NumberClause, so a literal point can still take its latitude or
         * longitude from a bound Apex expression.
         */
        public final NumberClause latitude;
        public final NumberClause longitude;

        public GeolocationLiteral(Location loc, NumberClause latitude, NumberClause longitude) {
            super(loc);
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** :expr, a bound location. */
    public static final class GeolocationExpr extends Geolocation {
        /**
         * Unlike GeolocationLiteral, the whole point comes from one Apex expression.
         */
        public final ColonExpr expr;

        public GeolocationExpr(Location loc, ColonExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
