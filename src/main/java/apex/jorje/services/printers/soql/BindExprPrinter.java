/*
 * Prints one bind expression as the field, then " = ", then the value, with each side delegated to
 * the shared field-identifier and query-literal printers. If the field prints as a.b and the value
 * as 5, the output is a.b = 5.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindExpr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class BindExprPrinter implements Printer<BindExpr> {
    private static final Printer<BindExpr> INSTANCE
        = new BindExprPrinter(FieldIdentifierPrinter.get(), QueryLiteralPrinter.get());

    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<QueryLiteral> queryLiteralPrinter;

    private BindExprPrinter(
        Printer<FieldIdentifier> fieldIdentifierPrinter,
        Printer<QueryLiteral> queryLiteralPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
        this.queryLiteralPrinter = queryLiteralPrinter;
    }

    public static Printer<BindExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(BindExpr x, PrintContext ctx) {
        // The field is printed before the value, so any effect either printer has on ctx happens
        // in that order.
        return fieldIdentifierPrinter.print(x.field, ctx)
            + " = "
            + queryLiteralPrinter.print(x.value, ctx);
    }
}
