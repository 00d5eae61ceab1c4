/*
 * Holds the objects listed after RETURNING, one ReturningExpr each, keeping the given list without
 * copying it.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * RETURNING exprs
 */
public final class ReturningClause extends Node {
    public final List<ReturningExpr> exprs;

    public ReturningClause(Location loc, List<ReturningExpr> exprs) {
        super(loc);
        this.exprs = exprs;
    }
}
