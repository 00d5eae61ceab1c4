/*
 * Pairs the name of an object that a search returns with its optional parenthesized select part.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * An object to return: name or name(select).
 */
public final class ReturningExpr extends Node {
    public final Identifier name;
    /**
     * Empty for a bare name with no parentheses after it.
     */
    public final Optional<ReturningSelectExpr> select;

    public ReturningExpr(Location loc, Identifier name, Optional<ReturningSelectExpr> select) {
        super(loc);
        this.name = name;
        this.select = select;
    }
}
