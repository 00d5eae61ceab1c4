package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * The initializers of a C-style for loop: type name = expr, name = expr; type is absent when the
 * variables are not declared here.
 */
public final class ForInits extends Node {
    public final Optional<TypeRef> type;
    public final List<ForInit> inits;

    public ForInits(Location loc, Optional<TypeRef> type, List<ForInit> inits) {
        super(loc);
        this.type = type;
        this.inits = inits;
    }
}
