/*
 * Node for a BIND clause that holds each field-value pair of the clause as one BindExpr in a list.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * BIND exprs
 */
public final class BindClause extends Node {
    public final List<BindExpr> exprs;

    public BindClause(Location loc, List<BindExpr> exprs) {
        super(loc);
        this.exprs = exprs;
    }
}
