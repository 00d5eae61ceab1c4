/*
 * Root node of a SOQL query, with one field per clause. Only select and from are required; every
 * later clause is an Optional that is empty when the query leaves it out.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * A SOQL query, its clauses in source order: SELECT select FROM from USING SCOPE .. WHERE .. WITH
 * .. GROUP BY .. HAVING .. ORDER BY .. LIMIT .. OFFSET .. FOR VIEW|REFERENCE UPDATE
 * TRACKING|VIEWSTAT FOR UPDATE|ALL ROWS.
 */
public final class Query extends Node {
    public final SelectClause select;
    public final FromClause from;
    public final Optional<QueryUsingClause> using;
    public final Optional<WhereClause> where;
    public final Optional<WithClause> with;
    /**
     * Held apart from with, so a single query can carry both.
     */
    public final Optional<WithIdentifierClause> withIdentifier;
    public final Optional<GroupByClause> groupBy;
    public final Optional<HavingClause> having;
    public final Optional<OrderByClause> orderBy;
    public final Optional<LimitClause> limit;
    public final Optional<OffsetClause> offset;
    /**
     * tracking, updateStats and option hold the trailing FOR clauses, and each is empty when its
     * clause is absent.
     */
    public final Optional<TrackingType> tracking;
    public final Optional<UpdateStatsClause> updateStats;
    public final Optional<QueryOption> option;

    /**
     * Stores each argument as passed and enforces no rule about which clauses may appear together,
     * such as HAVING without GROUP BY.
     */
    public Query(Location loc, SelectClause select, FromClause from, Optional<QueryUsingClause> using,
            Optional<WhereClause> where, Optional<WithClause> with, Optional<WithIdentifierClause> withIdentifier,
            Optional<GroupByClause> groupBy, Optional<HavingClause> having, Optional<OrderByClause> orderBy,
            Optional<LimitClause> limit, Optional<OffsetClause> offset, Optional<TrackingType> tracking,
            Optional<UpdateStatsClause> updateStats, Optional<QueryOption> option) {
        super(loc);
        this.select = select;
        this.from = from;
        this.using = using;
        this.where = where;
        this.with = with;
        this.withIdentifier = withIdentifier;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
        this.tracking = tracking;
        this.updateStats = updateStats;
        this.option = option;
    }
}
