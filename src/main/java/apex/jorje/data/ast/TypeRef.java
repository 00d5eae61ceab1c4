package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * A type as written in the source; the kinds are in TypeRefs. toString renders Apex source, e.g.
 * "List<String>", "Foo.Bar[]", "Map<Id, List<Account>>".
 */
public abstract class TypeRef extends Node {
    private final List<Identifier> names;

    TypeRef(Location loc, List<Identifier> names) {
        super(loc);
        this.names = names;
    }

    public abstract <R> R accept(Visitor<R> visitor);

    /**
     * The dotted type name, e.g. [Foo, Bar] for Foo.Bar.
     */
    public List<Identifier> getNames() {
        return names;
    }

    /**
     * The type arguments; empty for a type written without them.
     */
    public abstract List<TypeRef> getTypeArguments();

    public interface Visitor<T> {
        T visit(TypeRefs.JavaTypeRef typeRef);

        T visit(TypeRefs.ClassTypeRef typeRef);

        T visit(TypeRefs.ArrayTypeRef typeRef);
    }
}
