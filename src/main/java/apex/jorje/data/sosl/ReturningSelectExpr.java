/*
 * Holds the parenthesized part of a RETURNING entry: the field list and the optional clauses that
 * may follow it. It reuses the SOQL clause node types, so one object's results can be filtered,
 * ordered and limited as in a query.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.QueryUsingClause;
import apex.jorje.data.soql.WhereClause;
import java.util.List;
import java.util.Optional;

/**
 * fields USING .. WHERE .. ORDER BY .. LIMIT .. OFFSET .. BIND .., inside the parentheses of a
 * returned object.
 */
public final class ReturningSelectExpr extends Node {
    /**
     * The only part that is not Optional; it holds the fields in the list order given.
     */
    public final List<Field> fields;
    /**
     * Each Optional here is empty when its clause is absent.
     */
    public final Optional<QueryUsingClause> using;
    public final Optional<WhereClause> where;
    public final Optional<OrderByClause> orderBy;
    public final Optional<LimitClause> limit;
    public final Optional<OffsetClause> offset;
    public final Optional<BindClause> bind;

    public ReturningSelectExpr(Location loc, List<Field> fields, Optional<QueryUsingClause> using,
            Optional<WhereClause> where, Optional<OrderByClause> orderBy, Optional<LimitClause> limit,
            Optional<OffsetClause> offset, Optional<BindClause> bind) {
        super(loc);
        this.fields = fields;
        this.using = using;
        this.where = where;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
        this.bind = bind;
    }
}
