/*
 * Holds the parts of a class declaration as parsed, one public final field per part; parts that
 * may be left out are Optional, and parts that may repeat are lists.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * modifiers class name<typeArguments> extends superClass implements interfaces { members }
 */
public final class ClassDecl extends Node {
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Empty when the class is not generic; otherwise the type parameter names as written.
     */
    public final Optional<List<Identifier>> typeArguments;
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    /**
     * Each member is a BlockMember variant, nested types included, so an inner class carries its
     * own ClassDecl here.
     */
    public final List<BlockMember> members;

    public ClassDecl(Location loc, List<Modifier> modifiers, Identifier name,
            Optional<List<Identifier>> typeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces,
            List<BlockMember> members) {
        super(loc);
        this.modifiers = modifiers;
        this.name = name;
        this.typeArguments = typeArguments;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }
}
