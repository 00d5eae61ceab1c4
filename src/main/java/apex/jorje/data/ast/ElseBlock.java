package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * else stmnt; stmnt is null for an empty statement ";" or one the parser could not read.
 */
public final class ElseBlock extends Node {
    public final Stmnt stmnt;

    public ElseBlock(Location loc, Stmnt stmnt) {
        super(loc);
        this.stmnt = stmnt;
    }
}
