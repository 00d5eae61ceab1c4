package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * GROUP BY fields, or GROUP BY ROLLUP(fields) / CUBE(fields) when type is present.
 */
public final class GroupByClause extends Node {
    public final Optional<GroupByType> type;
    public final List<Field> fields;

    public GroupByClause(Location loc, Optional<GroupByType> type, List<Field> fields) {
        super(loc);
        this.type = type;
        this.fields = fields;
    }
}
