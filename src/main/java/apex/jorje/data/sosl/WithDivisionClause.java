/*
 * Wraps the division value of a search's WITH DIVISION clause, which is either a literal or a
 * bind.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * WITH DIVISION = value
 */
public final class WithDivisionClause extends Node {
    public final DivisionValue value;

    public WithDivisionClause(Location loc, DivisionValue value) {
        super(loc);
        this.value = value;
    }
}
