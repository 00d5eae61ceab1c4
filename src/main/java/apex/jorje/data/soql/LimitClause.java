/*
 * Node for a LIMIT clause; the row count is a NumberClause, so it can be a literal or a bound Apex
 * expression.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * LIMIT value
 */
public final class LimitClause extends Node {
    public final NumberClause value;

    public LimitClause(Location loc, NumberClause value) {
        super(loc);
        this.value = value;
    }
}
