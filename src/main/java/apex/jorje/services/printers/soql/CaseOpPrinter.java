/*
 * Prints the subject of a TYPEOF by handing its field identifier, with the same print context, to
 * the shared field-identifier printer. Nothing else is added, so the output is exactly the
 * identifier text, such as a qualified name a.b.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.CaseOp;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class CaseOpPrinter implements Printer<CaseOp> {
    private static final Printer<CaseOp> INSTANCE = new CaseOpPrinter(FieldIdentifierPrinter.get());

    private final Printer<FieldIdentifier> fieldIdentifierPrinter;

    private CaseOpPrinter(Printer<FieldIdentifier> fieldIdentifierPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
    }

    public static Printer<CaseOp> get() {
        return INSTANCE;
    }

    @Override
    public String print(CaseOp x, PrintContext ctx) {
        return fieldIdentifierPrinter.print(x.identifier, ctx);
    }
}
