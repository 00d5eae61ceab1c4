/*
 * Holds the categories of a search's WITH DATA CATEGORY clause, reusing the SOQL DataCategory
 * node, and keeps the given list without copying it.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import apex.jorje.data.soql.DataCategory;
import java.util.List;

/**
 * WITH DATA CATEGORY categories, joined by AND.
 */
public final class WithDataCategoryClause extends Node {
    public final List<DataCategory> categories;

    public WithDataCategoryClause(Location loc, List<DataCategory> categories) {
        super(loc);
        this.categories = categories;
    }
}
