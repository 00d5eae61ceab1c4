/*
 * Turns a number clause into text by dispatching on its two forms. A literal goes through the
 * shared number formatting in PrinterBlocks. A bound expression is handed to the colon-expression
 * printer together with the same context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.PrinterBlocks;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a number of a query as written, e.g. "10" or "-1.5", or a bound expression.
 */
public class NumberClausePrinter implements Printer<NumberClause> {
    private static final Printer<NumberClause> INSTANCE = new NumberClausePrinter(ColonExprPrinter.get());

    private final Printer<ColonExpr> colonExprPrinter;

    private NumberClausePrinter(Printer<ColonExpr> colonExprPrinter) {
        this.colonExprPrinter = colonExprPrinter;
    }

    public static Printer<NumberClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(NumberClause x, PrintContext ctx) {
        // The match block is built on each call because its expression case captures ctx; the
        // literal case never reads it.
        return x.match(new NumberClause.MatchBlock<String>() {
            @Override
            public String _case(NumberClause.NumberLiteral x) {
                return PrinterBlocks.number(x.value);
            }

            @Override
            public String _case(NumberClause.NumberExpr x) {
                return colonExprPrinter.print(x.expr, ctx);
            }
        });
    }
}
