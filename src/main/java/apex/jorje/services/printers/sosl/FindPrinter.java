/*
 * Prints the FIND clause of a SOSL search. The clause holds either a search string, which is
 * quoted, or a colon expression, which is delegated to the shared SOQL colon-expression printer.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.FindValue;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.soql.ColonExprPrinter;

public class FindPrinter implements Printer<FindClause> {
    private static final Printer<FindClause> INSTANCE = new FindPrinter(ColonExprPrinter.get());

    private final Printer<ColonExpr> colonExprPrinter;

    private FindPrinter(Printer<ColonExpr> colonExprPrinter) {
        this.colonExprPrinter = colonExprPrinter;
    }

    public static Printer<FindClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(FindClause x, PrintContext ctx) {
        // A new match block is made per call so the expression branch can capture ctx. A string
        // value is placed between single quotes unchanged, so abc prints as FIND 'abc'.
        return "FIND " + x.search.match(new FindValue.MatchBlock<Object>() {
            @Override
            public Object _case(FindValue.FindString x) {
                return "'" + x.value + "'";
            }

            @Override
            public Object _case(FindValue.FindExpr x) {
                return colonExprPrinter.print(x.expr, ctx);
            }
        });
    }
}
