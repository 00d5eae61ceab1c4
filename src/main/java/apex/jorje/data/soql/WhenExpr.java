/*
 * Holds one WHEN branch: the type named after WHEN and the field identifiers listed after THEN,
 * kept in the list order given.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * WHEN type THEN identifiers
 */
public final class WhenExpr extends Node {
    public final Identifier type;
    public final List<FieldIdentifier> identifiers;

    public WhenExpr(Location loc, Identifier type, List<FieldIdentifier> identifiers) {
        super(loc);
        this.type = type;
        this.identifiers = identifiers;
    }
}
