package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * name = assignment, or name alone.
 */
public final class VariableDecl extends Node {
    public final Identifier name;
    public final Optional<Expr> assignment;

    public VariableDecl(Location loc, Identifier name, Optional<Expr> assignment) {
        super(loc);
        this.name = name;
        this.assignment = assignment;
    }

    /**
     * A declaration for generated code, located at its name.
     */
    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name.getLoc(), name, assignment);
    }
}
