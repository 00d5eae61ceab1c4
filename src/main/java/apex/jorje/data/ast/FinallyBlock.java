/*
 * Node for a finally clause, holding one statement as a plain Stmnt rather than an Optional.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * finally stmnt
 */
public final class FinallyBlock extends Node {
    public final Stmnt stmnt;

    public FinallyBlock(Location loc, Stmnt stmnt) {
        super(loc);
        this.stmnt = stmnt;
    }
}
