/*
 * Prints a SOSL USING clause as the keyword followed by the filter and value identifiers of the
 * clause's type, separated by one space.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.sosl.SearchUsingClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;

public class SearchUsingPrinter implements Printer<SearchUsingClause> {
    private static final Printer<SearchUsingClause> INSTANCE = new SearchUsingPrinter(IdentifierPrinter.get());

    final private Printer<Identifier> identifierPrinter;

    private SearchUsingPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    public static Printer<SearchUsingClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(SearchUsingClause x, PrintContext ctx) {
        // Both parts go through the same IdentifierPrinter, so a filter a and a value b print as
        // "USING a b". x.type must be set, or the field access fails.
        return "USING " + identifierPrinter.print(x.type.filter, ctx) + " " + identifierPrinter.print(x.type.value, ctx);
    }
}
