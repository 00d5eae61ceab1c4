/*
 * Node for a HAVING clause; its condition is a WhereExpr, wrapped with the clause's own location.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * HAVING expr
 */
public final class HavingClause extends Node {
    public final WhereExpr expr;

    public HavingClause(Location loc, WhereExpr expr) {
        super(loc);
        this.expr = expr;
    }
}
