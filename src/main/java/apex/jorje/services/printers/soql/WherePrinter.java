/*
 * Renders a SOQL WHERE clause by putting the keyword before the text that the shared expression
 * printer produces for the clause's expression. The context is passed through unchanged.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class WherePrinter implements Printer<WhereClause> {
    private static final Printer<WhereClause> INSTANCE = new WherePrinter(WhereExprPrinter.get());

    private final Printer<WhereExpr> whereExprPrinter;

    private WherePrinter(Printer<WhereExpr> whereExprPrinter) {
        this.whereExprPrinter = whereExprPrinter;
    }

    public static Printer<WhereClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(WhereClause x, PrintContext ctx) {
        // No parentheses or trimming are added here, so the expression printer alone decides how
        // the condition is laid out.
        return "WHERE " + whereExprPrinter.print(x.expr, ctx);
    }
}
