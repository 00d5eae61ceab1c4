/*
 * Holds the options listed after UPDATE in a search as one node; the constructor keeps the given
 * list without copying it.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * UPDATE options, e.g. UPDATE TRACKING, VIEWSTAT.
 */
public final class UpdateStatsClause extends Node {
    public final List<UpdateStatsOption> options;

    public UpdateStatsClause(Location loc, List<UpdateStatsOption> options) {
        super(loc);
        this.options = options;
    }
}
