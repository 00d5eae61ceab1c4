/*
 * Wraps the single condition of a WHERE clause, which may itself combine others, with its source
 * location.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * WHERE expr
 */
public final class WhereClause extends Node {
    public final WhereExpr expr;

    public WhereClause(Location loc, WhereExpr expr) {
        super(loc);
        this.expr = expr;
    }
}
