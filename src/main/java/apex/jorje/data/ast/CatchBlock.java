/*
 * Pairs a caught exception's parameter with the statement that runs when it is caught; each
 * instance is one catch clause.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * catch (parameter) stmnt
 */
public final class CatchBlock extends Node {
    public final ParameterRef parameter;
    public final Stmnt stmnt;

    public CatchBlock(Location loc, ParameterRef parameter, Stmnt stmnt) {
        super(loc);
        this.parameter = parameter;
        this.stmnt = stmnt;
    }
}
