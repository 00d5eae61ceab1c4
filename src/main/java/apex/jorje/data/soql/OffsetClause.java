/*
 * Node for an OFFSET clause; the count is a NumberClause, which is either a literal or a bound
 * Apex expression.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * OFFSET value
 */
public final class OffsetClause extends Node {
    public final NumberClause value;

    public OffsetClause(Location loc, NumberClause value) {
        super(loc);
        this.value = value;
    }
}
