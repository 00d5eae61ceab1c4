/*
 * Renders a LIMIT clause as the keyword followed by the shared number-clause printer's output, so
 * a literal count and a bound expression come out alike, e.g. "LIMIT 10".
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints "LIMIT n" with no leading space.
 */
public class LimitPrinter implements Printer<LimitClause> {
    /**
     * One shared instance is built with the number-clause singleton; the constructor is private,
     * so callers reach it only through get().
     */
    private static final Printer<LimitClause> INSTANCE = new LimitPrinter(NumberClausePrinter.get());

    private final Printer<NumberClause> numberClausePrinter;

    private LimitPrinter(Printer<NumberClause> numberClausePrinter) {
        this.numberClausePrinter = numberClausePrinter;
    }

    public static Printer<LimitClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(LimitClause x, PrintContext ctx) {
        return "LIMIT " + numberClausePrinter.print(x.value, ctx);
    }
}
