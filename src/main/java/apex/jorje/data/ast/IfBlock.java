/*
 * Node for one if or else-if branch: the condition plus its statement, which is Optional so that
 * an absent body can be held.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * if (expr) stmnt, also an else if.
 */
public final class IfBlock extends Node {
    public final Expr expr;
    public final Optional<Stmnt> stmnt;

    public IfBlock(Location loc, Expr expr, Optional<Stmnt> stmnt) {
        super(loc);
        this.expr = expr;
        this.stmnt = stmnt;
    }
}
