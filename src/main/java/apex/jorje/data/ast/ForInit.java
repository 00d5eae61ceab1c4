/*
 * Node for one loop variable: a name held as a list of identifiers, plus an initializer that is
 * empty when only the name is written. Both the enhanced form and ForInits use it.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * One for loop variable: name = expr, or name alone.
 */
public final class ForInit extends Node {
    public final List<Identifier> name;
    public final Optional<Expr> expr;

    public ForInit(Location loc, List<Identifier> name, Optional<Expr> expr) {
        super(loc);
        this.name = name;
        this.expr = expr;
    }
}
