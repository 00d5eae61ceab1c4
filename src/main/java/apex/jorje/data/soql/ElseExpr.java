/*
 * Node for the ELSE branch of a TYPEOF expression, holding the field paths that follow the ELSE
 * keyword.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * ELSE identifiers
 */
public final class ElseExpr extends Node {
    public final List<FieldIdentifier> identifiers;

    public ElseExpr(Location loc, List<FieldIdentifier> identifiers) {
        super(loc);
        this.identifiers = identifiers;
    }
}
