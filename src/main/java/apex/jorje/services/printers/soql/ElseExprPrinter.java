/*
 * Prints the ELSE branch of a TYPEOF as the keyword followed by its field identifiers. Each
 * identifier is printed by the shared field-identifier printer, and they are separated by a comma
 * and space with no brackets, so fields a and b.c give ELSE a, b.c.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class ElseExprPrinter implements Printer<ElseExpr> {
    private static final Printer<ElseExpr> INSTANCE = new ElseExprPrinter(FieldIdentifierPrinter.get());

    private final Printer<List<FieldIdentifier>> listFieldIdentifiers;

    private ElseExprPrinter(Printer<FieldIdentifier> fieldIdentifierPrinter) {
        this.listFieldIdentifiers = ListPrinter.create(fieldIdentifierPrinter, ", ", "", "");
    }

    public static Printer<ElseExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(ElseExpr x, PrintContext ctx) {
        return "ELSE " + listFieldIdentifiers.print(x.identifiers, ctx);
    }
}
