/*
 * Holds the entries of a query's USING clause as one node, keeping the given list without copying
 * it.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * USING exprs
 */
public final class QueryUsingClause extends Node {
    public final List<UsingExpr> exprs;

    public QueryUsingClause(Location loc, List<UsingExpr> exprs) {
        super(loc);
        this.exprs = exprs;
    }
}
