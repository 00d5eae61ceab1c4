/*
 * Node for a DISTANCE call: the location field, the point to measure from, which may be a literal
 * or a bound expression, and the unit as a plain string.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * DISTANCE(field, location, 'unit')
 */
public final class DistanceFunctionExpr extends Node {
    public final FieldIdentifier field;
    public final Geolocation location;
    public final String unit;

    public DistanceFunctionExpr(Location loc, FieldIdentifier field, Geolocation location, String unit) {
        super(loc);
        this.field = field;
        this.location = location;
        this.unit = unit;
    }
}
