/*
 * Gathers a whole SOSL search into one node: the required FIND clause and the optional clauses
 * after it. Several of these clauses are SOSL-only types, held alongside the SOQL LIMIT and UPDATE
 * types. The constructor only stores what it is given; it checks nothing and copies no list.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.UpdateStatsClause;
import java.util.List;
import java.util.Optional;

/**
 * A SOSL search, its clauses in source order.
 */
public final class Search extends Node {
    /**
     * The only clause that is neither an Optional nor a list.
     */
    public final FindClause find;
    public final Optional<InClause> in;
    public final Optional<ReturningClause> returning;
    public final Optional<WithDivisionClause> division;
    public final Optional<WithDataCategoryClause> dataCategory;
    /**
     * A list, not an Optional, so any number of WITH name clauses can be held.
     */
    public final List<SearchWithClause> withs;
    public final Optional<SearchUsingClause> using;
    public final Optional<LimitClause> limit;
    public final Optional<UpdateStatsClause> updateStats;

    public Search(Location loc, FindClause find, Optional<InClause> in, Optional<ReturningClause> returning,
            Optional<WithDivisionClause> division, Optional<WithDataCategoryClause> dataCategory,
            List<SearchWithClause> withs, Optional<SearchUsingClause> using, Optional<LimitClause> limit,
            Optional<UpdateStatsClause> updateStats) {
        super(loc);
        this.find = find;
        this.in = in;
        this.returning = returning;
        this.division = division;
        this.dataCategory = dataCategory;
        this.withs = withs;
        this.using = using;
        this.limit = limit;
        this.updateStats = updateStats;
    }
}
