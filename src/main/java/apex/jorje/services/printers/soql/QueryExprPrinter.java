/*
 * Prints the right-hand value of a condition by choosing one of two delegates. A literal goes to
 * the query-literal printer, and an Apex bind expression goes to the colon-expression printer with
 * the caller's context. Both delegates are singletons fetched when this class's own instance is
 * built, so the printer holds no per-query state.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a value of a query: a literal, or a bound expression registered in the context.
 */
public class QueryExprPrinter implements Printer<QueryExpr> {
    private static final Printer<QueryExpr> INSTANCE =
            new QueryExprPrinter(QueryLiteralPrinter.get(), ColonExprPrinter.get());

    private final Printer<QueryLiteral> queryLiteralPrinter;
    private final Printer<ColonExpr> colonExprPrinter;

    private QueryExprPrinter(Printer<QueryLiteral> queryLiteralPrinter, Printer<ColonExpr> colonExprPrinter) {
        this.queryLiteralPrinter = queryLiteralPrinter;
        this.colonExprPrinter = colonExprPrinter;
    }

    public static Printer<QueryExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(QueryExpr x, PrintContext ctx) {
        return x.match(new QueryExpr.MatchBlock<String>() {
            @Override
            public String _case(QueryExpr.QueryLiteralExpr x) {
                return queryLiteralPrinter.print(x.literal, ctx);
            }

            @Override
            public String _case(QueryExpr.ApexExpr x) {
                // Only this branch makes use of ctx; the literal printer's print ignores the
                // context it receives.
                return colonExprPrinter.print(x.expr, ctx);
            }
        });
    }
}
