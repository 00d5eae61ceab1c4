/*
 * Prints a SOSL RETURNING clause as the keyword followed by its entries, separated by a comma and
 * a space.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class ReturningPrinter implements Printer<ReturningClause> {
    private static final Printer<ReturningClause> INSTANCE = new ReturningPrinter(ReturningExprPrinter.get());

    private final Printer<List<ReturningExpr>> listReturningExpr;

    private ReturningPrinter(Printer<ReturningExpr> returningExprPrinter) {
        // Two entries printed as a and b come out as "a, b", since ListPrinter is given ", " as
        // the separator and empty strings for the other arguments.
        listReturningExpr = ListPrinter.create(returningExprPrinter, ", ", "", "");
    }

    public static Printer<ReturningClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(ReturningClause x, PrintContext ctx) {
        return "RETURNING " + listReturningExpr.print(x.exprs, ctx);
    }
}
