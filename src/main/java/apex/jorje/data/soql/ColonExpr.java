package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import apex.jorje.data.ast.Expr;

/**
 * :expr, an Apex expression bound into a query.
 */
public final class ColonExpr extends Node {
    public final Expr expr;

    public ColonExpr(Location loc, Expr expr) {
        super(loc);
        this.expr = expr;
    }
}
