package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * IN scope FIELDS, scope being ALL, NAME, EMAIL, PHONE or SIDEBAR as written.
 */
public final class InClause extends Node {
    public final String scope;

    public InClause(Location loc, String scope) {
        super(loc);
        this.scope = scope;
    }
}
