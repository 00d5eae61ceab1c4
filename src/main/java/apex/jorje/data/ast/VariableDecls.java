package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.Node;
import java.util.List;

/**
 * modifiers type decls, the declarations of a field or local variable statement; type is null when
 * the parser could not read it.
 */
public final class VariableDecls extends Node {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(Location loc, List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        super(loc);
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    /**
     * Declarations for generated code, located at their type (NONE without one).
     */
    public static VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(Locations.from(type), modifiers, type, decls);
    }
}
