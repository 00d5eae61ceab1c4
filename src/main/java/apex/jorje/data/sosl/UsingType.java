/*
 * Holds the two identifiers written after USING in a search, the filter name first and its value
 * second.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * filter value of a USING clause.
 */
public final class UsingType extends Node {
    public final Identifier filter;
    public final Identifier value;

    public UsingType(Location loc, Identifier filter, Identifier value) {
        super(loc);
        this.filter = filter;
        this.value = value;
    }
}
