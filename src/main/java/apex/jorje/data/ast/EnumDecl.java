/*
 * Immutable node for an enum declaration, holding its modifiers, its name and its constant
 * identifiers in the order given; the constructor stores the lists without copying them.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * modifiers enum name { members }
 */
public final class EnumDecl extends Node {
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<Identifier> members;

    public EnumDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> members) {
        super(loc);
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }
}
