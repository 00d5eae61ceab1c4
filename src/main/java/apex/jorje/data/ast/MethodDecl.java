/*
 * Node for a method or constructor declaration, holding modifiers, return type, name, parameters
 * in declaration order and body. The two Optionals let one node type serve constructors and
 * methods without a body alike.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * modifiers type name(parameters) stmnt; type is absent for a constructor, stmnt for a method
 * without body.
 */
public final class MethodDecl extends Node {
    public final List<Modifier> modifiers;
    public final Optional<TypeRef> type;
    public final Identifier name;
    public final List<ParameterRef> parameters;
    public final Optional<Stmnt> stmnt;

    public MethodDecl(Location loc, List<Modifier> modifiers, Optional<TypeRef> type, Identifier name,
            List<ParameterRef> parameters, Optional<Stmnt> stmnt) {
        super(loc);
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.parameters = parameters;
        this.stmnt = stmnt;
    }
}
