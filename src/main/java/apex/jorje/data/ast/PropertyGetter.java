package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * modifiers get stmnt, or modifiers get; when stmnt is absent.
 */
public final class PropertyGetter extends Node {
    public final List<Modifier> modifiers;
    public final Optional<Stmnt> stmnt;

    public PropertyGetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        super(loc);
        this.modifiers = modifiers;
        this.stmnt = stmnt;
    }
}
