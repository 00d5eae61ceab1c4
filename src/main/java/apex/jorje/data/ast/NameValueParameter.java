/*
 * Node for one field assignment in an SObject creation, as held by NewObject.NewKeyValue: an
 * identifier naming the field and any expression as its value.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * name = value in new SObjectType(name = value, ..).
 */
public final class NameValueParameter extends Node {
    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Location loc, Identifier name, Expr value) {
        super(loc);
        this.name = name;
        this.value = value;
    }
}
