package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Prints a condition of a WHERE or HAVING clause. A compound condition inside AND, OR or NOT is
 * bracketed, since a query may not mix AND and OR unbracketed: "a AND (b OR NOT (c AND d))".
 */
public class WhereExprPrinter implements Printer<WhereExpr> {
    private static final Printer<WhereExpr> INSTANCE =
            new WhereExprPrinter(FieldPrinter.get(), QueryExprPrinter.get(), DistanceFunctionExprPrinter.get());

    private final Printer<Field> fieldPrinter;
    private final Printer<QueryExpr> queryExprPrinter;
    private final Printer<List<QueryExpr>> listQueryExpr;
    private final Printer<DistanceFunctionExpr> distancePrinter;

    private WhereExprPrinter(
            Printer<Field> fieldPrinter,
            Printer<QueryExpr> queryExprPrinter,
            Printer<DistanceFunctionExpr> distancePrinter) {
        this.fieldPrinter = fieldPrinter;
        this.queryExprPrinter = queryExprPrinter;
        this.listQueryExpr = ListPrinter.create(queryExprPrinter, ", ", "(", ")");
        this.distancePrinter = distancePrinter;
    }

    public static Printer<WhereExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(WhereExpr x, PrintContext ctx) {
        return x.match(new WhereExpr.MatchBlock<String>() {
            @Override
            public String _case(WhereExpr.WhereCompoundExpr x) {
                return x.exprs.stream().map(e -> operand(e, ctx)).collect(Collectors.joining(" " + x.op + " "));
            }

            @Override
            public String _case(WhereExpr.WhereNotExpr x) {
                return "NOT " + operand(x.expr, ctx);
            }

            @Override
            public String _case(WhereExpr.NestedWhereExpr x) {
                return "(" + print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(WhereExpr.WhereOpExpr x) {
                return fieldPrinter.print(x.field, ctx) + " " + x.op + " " + queryExprPrinter.print(x.expr, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereOpExprs x) {
                return fieldPrinter.print(x.field, ctx) + " " + x.op + " " + listQueryExpr.print(x.exprs, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereInnerExpr x) {
                // Looked up on each call: the query printer holds this printer, so taking it in
                // the constructor would close a loop while the classes initialise.
                return fieldPrinter.print(x.field, ctx) + " " + x.op + " (" + QueryPrinter.get().print(x.inner, ctx) + ")";
            }

            @Override
            public String _case(WhereExpr.WhereDistanceExpr x) {
                return distancePrinter.print(x.distance, ctx) + " " + x.op + " " + queryExprPrinter.print(x.expr, ctx);
            }
        });
    }

    private String operand(WhereExpr x, PrintContext ctx) {
        return x instanceof WhereExpr.WhereCompoundExpr ? "(" + print(x, ctx) + ")" : print(x, ctx);
    }
}
