/*
 * Prints the select part of a SOSL RETURNING entry: the field list, followed by optional USING,
 * WHERE, ORDER BY, LIMIT, OFFSET and bind clauses, reusing the SOQL clause printers. The
 * constructor wraps each delegate once, using a list printer for the fields and an optional
 * printer for each clause. print then concatenates their results in a fixed order.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.QueryUsingClause;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.soql.BindPrinter;
import apex.jorje.services.printers.soql.FieldPrinter;
import apex.jorje.services.printers.soql.LimitPrinter;
import apex.jorje.services.printers.soql.OffsetPrinter;
import apex.jorje.services.printers.soql.OrderByPrinter;
import apex.jorje.services.printers.soql.QueryUsingPrinter;
import apex.jorje.services.printers.soql.WherePrinter;

import java.util.List;
import java.util.Optional;

public class ReturningSelectExprPrinter implements Printer<ReturningSelectExpr> {
    /**
     * Built at class load from the singletons of the SOQL printers, so the one instance shares
     * those delegate printers with the rest of the printer tree.
     */
    private static final Printer<ReturningSelectExpr> INSTANCE = new ReturningSelectExprPrinter(
            FieldPrinter.get(),
            QueryUsingPrinter.get(),
            WherePrinter.get(),
            OrderByPrinter.get(),
            LimitPrinter.get(),
            OffsetPrinter.get(),
            BindPrinter.get());

    private final Printer<List<Field>> listField;

    private final Printer<Optional<QueryUsingClause>> optionalUsing;
    private final Printer<Optional<WhereClause>> optionalWhere;
    private final Printer<Optional<OrderByClause>> optionalOrderBy;
    private final Printer<Optional<LimitClause>> optionalLimit;
    private final Printer<Optional<OffsetClause>> optionalOffset;
    private final Printer<Optional<BindClause>> optionalBind;

    private ReturningSelectExprPrinter(
            Printer<Field> fieldPrinter,
            Printer<QueryUsingClause> usingPrinter,
            Printer<WhereClause> whereClausePrinter,
            Printer<OrderByClause> orderByClausePrinter,
            Printer<LimitClause> limitClausePrinter,
            Printer<OffsetClause> offsetClausePrinter,
            Printer<BindClause> bindClausePrinter) {

        // Fields are joined with ", " and nothing else, so fields printed as Id and Name yield
        // "Id, Name".
        listField = ListPrinter.create(fieldPrinter, ", ", "", "");

        // Each optional clause gets " " as its second string, and that space keeps clauses apart.
        // WherePrinter, for one, starts its text with "WHERE" and no leading space.
        optionalUsing = OptionalPrinter.create(usingPrinter, "", " ", "");
        optionalWhere = OptionalPrinter.create(whereClausePrinter, "", " ", "");
        optionalOrderBy = OptionalPrinter.create(orderByClausePrinter, "", " ", "");
        optionalLimit = OptionalPrinter.create(limitClausePrinter, "", " ", "");
        optionalOffset = OptionalPrinter.create(offsetClausePrinter, "", " ", "");
        optionalBind = OptionalPrinter.create(bindClausePrinter, "", " ", "");
    }

    public static Printer<ReturningSelectExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(ReturningSelectExpr x, PrintContext ctx) {
        // This expression fixes the clause order in the output: fields first, bind last. Moving a
        // term reorders the printed query. An absent clause adds whatever OptionalPrinter makes of
        // its first argument, which is the empty string here.
        return listField.print(x.fields, ctx) +
                optionalUsing.print(x.using, ctx) +
                optionalWhere.print(x.where, ctx) +
                optionalOrderBy.print(x.orderBy, ctx) +
                optionalLimit.print(x.limit, ctx) +
                optionalOffset.print(x.offset, ctx) +
                optionalBind.print(x.bind, ctx);
    }
}
