package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * modifiers type name, a method or catch parameter. Type or name is null when the parser could not
 * read it (see ParameterRefs).
 */
public final class ParameterRef extends Node {
    private final List<Modifier> modifiers;
    private final TypeRef type;
    private final Identifier name;

    public ParameterRef(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name) {
        super(loc);
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public TypeRef getType() {
        return type;
    }

    public Identifier getName() {
        return name;
    }
}
