/*
 * Renders an OFFSET clause as the keyword followed by the shared number-clause printer's output,
 * e.g. "OFFSET 20", or an offset given by a bound expression.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints "OFFSET n" with no leading space.
 */
public class OffsetPrinter implements Printer<OffsetClause> {
    private static final Printer<OffsetClause> INSTANCE = new OffsetPrinter(NumberClausePrinter.get());

    private final Printer<NumberClause> numberClausePrinter;

    private OffsetPrinter(Printer<NumberClause> numberClausePrinter) {
        this.numberClausePrinter = numberClausePrinter;
    }

    public static Printer<OffsetClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(OffsetClause x, PrintContext ctx) {
        // No space is added before the keyword, because the query printer's optional wrapper
        // supplies it.
        return "OFFSET " + numberClausePrinter.print(x.value, ctx);
    }
}
