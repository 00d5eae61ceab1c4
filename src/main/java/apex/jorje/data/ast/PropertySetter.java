package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * modifiers set stmnt, or modifiers set; when stmnt is absent.
 */
public final class PropertySetter extends Node {
    public final List<Modifier> modifiers;
    public final Optional<Stmnt> stmnt;

    public PropertySetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        super(loc);
        this.modifiers = modifiers;
        this.stmnt = stmnt;
    }
}
