/*
 * Holds the search term of a SOSL FIND clause, either a string or a bind, together with its
 * location.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * FIND search
 */
public final class FindClause extends Node {
    public final FindValue search;

    public FindClause(Location loc, FindValue search) {
        super(loc);
        this.search = search;
    }
}
