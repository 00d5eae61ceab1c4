/*
 * Immutable node for an interface declaration. It holds modifiers, name, generic parameter names,
 * at most one extended interface and the body members. Parts that may be missing from source are
 * wrapped in Optional, while modifiers and members are plain lists.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * modifiers interface name<typeArguments> extends superInterface { members }
 */
public final class InterfaceDecl extends Node {
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * An Optional around a list, so having no parameter list is distinct from holding a list
     * value.
     */
    public final Optional<List<Identifier>> typeArguments;
    public final Optional<TypeRef> superInterface;
    public final List<BlockMember> members;

    public InterfaceDecl(Location loc, List<Modifier> modifiers, Identifier name,
            Optional<List<Identifier>> typeArguments, Optional<TypeRef> superInterface, List<BlockMember> members) {
        super(loc);
        this.modifiers = modifiers;
        this.name = name;
        this.typeArguments = typeArguments;
        this.superInterface = superInterface;
        this.members = members;
    }
}
