/*
 * Node for one key => value entry of a map literal; both sides are arbitrary expressions, so keys
 * are not limited to literals.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * key => value in a map literal.
 */
public final class MapLiteralKeyValue extends Node {
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Location loc, Expr key, Expr value) {
        super(loc);
        this.key = key;
        this.value = value;
    }
}
