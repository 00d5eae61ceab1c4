/*
 * Prints the SOSL IN clause for a search scope.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.InClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class InPrinter implements Printer<InClause> {
    private static final Printer<InClause> INSTANCE = new InPrinter();

    private InPrinter() {
    }

    public static Printer<InClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(InClause x, PrintContext ctx) {
        // The scope is compared case-insensitively and must not be null. For example, "name" gives
        // "IN NAME FIELDS", while "Advanced" gives "".
        return x.scope.equalsIgnoreCase("advanced") ? "" : "IN " + x.scope.toUpperCase() + " FIELDS";
    }
}
