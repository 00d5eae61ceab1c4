/*
 * Prints one WHEN branch of a TYPEOF expression: the branch's type name, then its field
 * identifiers joined by ", " through a list printer built once at construction.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

/**
 * Prints one TYPEOF branch, e.g. "WHEN Account THEN Name, Phone".
 */
public class WhenExprPrinter implements Printer<WhenExpr> {
    private static final Printer<WhenExpr> INSTANCE = new WhenExprPrinter(FieldIdentifierPrinter.get());

    private final Printer<List<FieldIdentifier>> listFieldIdentifiers;

    private WhenExprPrinter(Printer<FieldIdentifier> fieldIdentifierPrinter) {
        this.listFieldIdentifiers = ListPrinter.create(fieldIdentifierPrinter, ", ", "", "");
    }

    public static Printer<WhenExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(WhenExpr x, PrintContext ctx) {
        // The type is printed directly from the identifier's value, while the fields go through
        // the field-identifier printer.
        return "WHEN " + x.type.getValue() + " THEN " + listFieldIdentifiers.print(x.identifiers, ctx);
    }
}
