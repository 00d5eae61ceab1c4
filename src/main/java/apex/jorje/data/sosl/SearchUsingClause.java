/*
 * Holds the filter and value written after USING in a search, as one UsingType node.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * USING type
 */
public final class SearchUsingClause extends Node {
    public final UsingType type;

    public SearchUsingClause(Location loc, UsingType type) {
        super(loc);
        this.type = type;
    }
}
