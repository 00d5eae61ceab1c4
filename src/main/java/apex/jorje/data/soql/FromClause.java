/*
 * Node for a FROM clause that holds each object or relationship it names, with its alias, as one
 * FromExpr in a list.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * FROM exprs
 */
public final class FromClause extends Node {
    public final List<FromExpr> exprs;

    public FromClause(Location loc, List<FromExpr> exprs) {
        super(loc);
        this.exprs = exprs;
    }
}
