/*
 * Syntax node for an Apex property declaration, holding its modifiers, type, name and the get and
 * set accessors as written.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * modifiers type name { getter setter }
 */
public final class PropertyDecl extends Node {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    /**
     * Empty when no getter is declared; a present getter can itself have no body, as in get;.
     */
    public final Optional<PropertyGetter> getter;
    /**
     * Empty when no setter is declared; a present setter can itself have no body, as in set;.
     */
    public final Optional<PropertySetter> setter;

    public PropertyDecl(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name,
            Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        super(loc);
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }
}
