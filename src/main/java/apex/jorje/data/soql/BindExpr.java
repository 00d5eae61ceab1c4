/*
 * Node for one assignment in a BIND clause, pairing a field path with a value; the value is a
 * QueryLiteral, so it cannot hold a bound Apex expression.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * field = value in a BIND clause.
 */
public final class BindExpr extends Node {
    public final FieldIdentifier field;
    public final QueryLiteral value;

    public BindExpr(Location loc, FieldIdentifier field, QueryLiteral value) {
        super(loc);
        this.field = field;
        this.value = value;
    }
}
