/*
 * Prints a colon expression by registering its inner expression with the print context and
 * emitting a colon followed by the name that the context returns.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ColonExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class ColonExprPrinter implements Printer<ColonExpr> {
    private static final Printer<ColonExpr> INSTANCE
        = new ColonExprPrinter();

    private ColonExprPrinter() {}

    public static Printer<ColonExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(ColonExpr x, PrintContext ctx) {
        // Registering is a side effect on ctx, so this printer needs a live context, and the
        // emitted text depends on what that context hands back.
        String name = ctx.addBindExpr(x.expr);
        return ":" + name;
    }
}
