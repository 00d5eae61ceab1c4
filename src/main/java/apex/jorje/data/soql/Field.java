/*
 * Node for a field that may be wrapped in up to two function calls. Both function names are empty
 * for a bare field; for function1(function2(field)), function1 is the outer call and function2 the
 * inner one.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * A field, or a function of it: field, function1(field), function1(function2(field)).
 */
public final class Field extends Node {
    public final Optional<Identifier> function1;
    public final Optional<Identifier> function2;
    public final FieldIdentifier field;

    public Field(Location loc, Optional<Identifier> function1, Optional<Identifier> function2, FieldIdentifier field) {
        super(loc);
        this.function1 = function1;
        this.function2 = function2;
        this.field = field;
    }
}
