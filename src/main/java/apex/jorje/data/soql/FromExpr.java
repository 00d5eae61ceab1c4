package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * An object or relationship with an optional alias: Contact c, c.Account a.
 */
public final class FromExpr extends Node {
    public final FieldIdentifier table;
    public final Optional<Identifier> alias;

    public FromExpr(Location loc, FieldIdentifier table, Optional<Identifier> alias) {
        super(loc);
        this.table = table;
        this.alias = alias;
    }
}
