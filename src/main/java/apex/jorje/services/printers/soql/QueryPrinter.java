/*
 * Builds the text of a query by printing each clause through its helper and concatenating the
 * results. Each optional clause supplies its own leading space, so an absent one contributes
 * nothing. Nesting is tracked through the context's query depth: the depth is pushed on entry and
 * popped after the text is built. Sub-queries in the select list and in WHERE conditions call back
 * into the shared instance, so they run at a greater depth and leave the outer query's recorded
 * facts in place.
 */
package apex.jorje.services.printers.soql;

import apex.common.base.MoreStrings;
import apex.jorje.data.Identifier;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.QueryUsingClause;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.data.soql.WithIdentifierClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Prints a whole SOQL query without its square brackets, its clauses in the fixed order SELECT,
 * FROM, USING, WHERE, WITH, GROUP BY, HAVING, ORDER BY, LIMIT, OFFSET, FOR VIEW|REFERENCE, UPDATE,
 * FOR UPDATE|ALL ROWS. The outermost query also records in the context its object, whether it
 * counts, whether it aggregates and whether it locks rows.
 */
public class QueryPrinter implements Printer<Query> {
    /**
     * The functions that make a select list aggregate, so that the query returns aggregate results.
     */
    private static final Set<String> AGGREGATE_FUNCTIONS = Set.of("AVG", "COUNT", "COUNT_DISTINCT", "MIN", "MAX", "SUM");

    /**
     * The shared instance of every clause printer is passed in here, so initialising this class
     * also initialises each of theirs.
     */
    private static final Printer<Query> INSTANCE = new QueryPrinter(
            SelectExprPrinter.get(),
            FieldIdentifierPrinter.get(),
            IdentifierPrinter.get(),
            FieldPrinter.get(),
            WhereExprPrinter.get(),
            QueryUsingPrinter.get(),
            WherePrinter.get(),
            WithPrinter.get(),
            WithIdentifierPrinter.get(),
            OrderByPrinter.get(),
            LimitPrinter.get(),
            OffsetPrinter.get(),
            UpdateStatsOptionsPrinter.get());

    /**
     * Joins select entries with ", " and adds no brackets, e.g. "Id, Name, (SELECT Id FROM
     * Contacts)".
     */
    private final Printer<List<SelectExpr>> listSelectExpr;
    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    /**
     * Prints an alias after one space when present and nothing when absent, so "Account a" or
     * plain "Account".
     */
    private final Printer<Optional<Identifier>> optionalAlias;
    private final Printer<List<Field>> listField;
    private final Printer<WhereExpr> whereExprPrinter;

    private final Printer<Optional<QueryUsingClause>> optionalUsing;
    private final Printer<Optional<WhereClause>> optionalWhere;
    private final Printer<Optional<WithClause>> optionalWith;
    private final Printer<Optional<WithIdentifierClause>> optionalWithIdentifier;
    private final Printer<Optional<OrderByClause>> optionalOrderBy;
    private final Printer<Optional<LimitClause>> optionalLimit;
    private final Printer<Optional<OffsetClause>> optionalOffset;
    private final Printer<Optional<UpdateStatsClause>> optionalUpdateStats;

    private QueryPrinter(
            Printer<SelectExpr> selectExprPrinter,
            Printer<FieldIdentifier> fieldIdentifierPrinter,
            Printer<Identifier> identifierPrinter,
            Printer<Field> fieldPrinter,
            Printer<WhereExpr> whereExprPrinter,
            Printer<QueryUsingClause> usingPrinter,
            Printer<WhereClause> wherePrinter,
            Printer<WithClause> withPrinter,
            Printer<WithIdentifierClause> withIdentifierPrinter,
            Printer<OrderByClause> orderByPrinter,
            Printer<LimitClause> limitPrinter,
            Printer<OffsetClause> offsetPrinter,
            Printer<UpdateStatsClause> updateStatsPrinter) {
        this.listSelectExpr = ListPrinter.create(selectExprPrinter, ", ", "", "");
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
        this.optionalAlias = OptionalPrinter.create(identifierPrinter, "", " ", "");
        this.listField = ListPrinter.create(fieldPrinter, ", ", "", "");
        this.whereExprPrinter = whereExprPrinter;

        // As in the SOSL printers, an optional clause brings its leading space.
        this.optionalUsing = OptionalPrinter.create(usingPrinter, "", " ", "");
        this.optionalWhere = OptionalPrinter.create(wherePrinter, "", " ", "");
        this.optionalWith = OptionalPrinter.create(withPrinter, "", " ", "");
        this.optionalWithIdentifier = OptionalPrinter.create(withIdentifierPrinter, "", " ", "");
        this.optionalOrderBy = OptionalPrinter.create(orderByPrinter, "", " ", "");
        this.optionalLimit = OptionalPrinter.create(limitPrinter, "", " ", "");
        this.optionalOffset = OptionalPrinter.create(offsetPrinter, "", " ", "");
        this.optionalUpdateStats = OptionalPrinter.create(updateStatsPrinter, "", " ", "");
    }

    public static Printer<Query> get() {
        return INSTANCE;
    }

    @Override
    public String print(Query x, PrintContext ctx) {
        // The depth is pushed before anything is printed, so a nested query met below sees a depth
        // above 1 and does not touch the context's facts.
        ctx.pushQueryDepth();
        // In "SELECT Id, (SELECT Id FROM Contacts) FROM Account" the depth is 1 for the outer
        // query and 2 inside the sub-query, so the entity stays Account.
        if (ctx.getQueryDepth() == 1) {
            // At least one FROM entry is assumed, since get(0) throws on an empty list; when there
            // are several entries, only the first is recorded.
            ctx.setEntity(x.from.exprs.get(0).table);
            ctx.setIsCountQuery(x.select instanceof SelectClause.SelectCount);
            // The query counts as aggregate if there is any GROUP BY, or if some select column
            // applies a listed function, e.g. "SELECT COUNT(Id) FROM Case".
            ctx.checkAggregate(x.groupBy.isPresent() || isAggregate(x.select));
            // This is true only when the option is FOR UPDATE; ALL ROWS or no option gives false.
            ctx.setForUpdate(x.option.filter(QueryOption.FOR_UPDATE::equals).isPresent());
        }
        // A count query prints the fixed text "COUNT()"; a column list goes through the list
        // printer.
        String select = x.select.match(new SelectClause.MatchBlock<String>() {
            @Override
            public String _case(SelectClause.SelectCount x) {
                return "COUNT()";
            }

            @Override
            public String _case(SelectClause.SelectColumns x) {
                return listSelectExpr.print(x.exprs, ctx);
            }
        });
        // Each FROM entry is its object name plus an optional alias, and the entries are joined by
        // ", ", e.g. "Account a, a.Contacts c".
        String from = x.from.exprs.stream()
                .map(e -> fieldIdentifierPrinter.print(e.table, ctx) + optionalAlias.print(e.alias, ctx))
                .collect(MoreStrings.ON_COMMA_AND_SPACE);
        // GROUP BY ROLLUP and CUBE bracket their fields: "GROUP BY ROLLUP(Type)".
        String groupBy = x.groupBy.map(g -> " GROUP BY "
                + g.type.map(type -> type + "(" + listField.print(g.fields, ctx) + ")")
                        .orElseGet(() -> listField.print(g.fields, ctx)))
                .orElse("");
        // Clauses are joined in the fixed order, and each optional part starts with its own space.
        // With only WHERE present, the result is e.g. "SELECT Id FROM Account WHERE Name = 'x'".
        // The tracking and option parts print their string forms after a space.
        String text = "SELECT " + select
                + " FROM " + from
                + optionalUsing.print(x.using, ctx)
                + optionalWhere.print(x.where, ctx)
                + optionalWith.print(x.with, ctx)
                + optionalWithIdentifier.print(x.withIdentifier, ctx)
                + groupBy
                + x.having.map(h -> " HAVING " + whereExprPrinter.print(h.expr, ctx)).orElse("")
                + optionalOrderBy.print(x.orderBy, ctx)
                + optionalLimit.print(x.limit, ctx)
                + optionalOffset.print(x.offset, ctx)
                + x.tracking.map(t -> " " + t).orElse("")
                + optionalUpdateStats.print(x.updateStats, ctx)
                + x.option.map(o -> " " + o).orElse("");
        // Popping restores the depth the query had on entry, so an enclosing query continues at
        // its own level.
        ctx.popQueryDepth();
        return text;
    }

    /**
     * Returns true only for a column list in which some plain column entry has a function whose
     * name, upper-cased in the root locale, is in the set. The root locale keeps the mapping
     * independent of the default locale, so "min" still becomes "MIN". TYPEOF, sub-query and
     * DISTANCE entries are never counted.
     */
    private static boolean isAggregate(SelectClause select) {
        return select instanceof SelectClause.SelectColumns columns && columns.exprs.stream()
                .anyMatch(e -> e instanceof SelectExpr.SelectColumnExpr column && column.field.function1
                        .filter(f -> AGGREGATE_FUNCTIONS.contains(f.getValue().toUpperCase(Locale.ROOT)))
                        .isPresent());
    }
}
