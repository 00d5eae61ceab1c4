/*
 * Wraps the FieldIdentifier that a TYPEOF expression switches on, keeping its own location
 * separate from the field's.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * The polymorphic field after TYPEOF.
 */
public final class CaseOp extends Node {
    public final FieldIdentifier identifier;

    public CaseOp(Location loc, FieldIdentifier identifier) {
        super(loc);
        this.identifier = identifier;
    }
}
