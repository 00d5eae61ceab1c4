/*
 * Node for an ORDER BY clause that holds each sort key as an OrderByExpr, which is either a plain
 * field or a DISTANCE call.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * ORDER BY exprs
 */
public final class OrderByClause extends Node {
    public final List<OrderByExpr> exprs;

    public OrderByClause(Location loc, List<OrderByExpr> exprs) {
        super(loc);
        this.exprs = exprs;
    }
}
