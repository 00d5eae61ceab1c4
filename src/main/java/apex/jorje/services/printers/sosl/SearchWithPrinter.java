/*
 * Prints one generic SOSL WITH clause: the clause name, followed by its optional value as rendered
 * by SearchWithValuePrinter.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.sosl.SearchWithClause;
import apex.jorje.data.sosl.SearchWithClauseValue;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.Optional;

public class SearchWithPrinter implements Printer<SearchWithClause> {
    private static final Printer<SearchWithClause> INSTANCE =
            new SearchWithPrinter(IdentifierPrinter.get(), SearchWithValuePrinter.get());

    private final Printer<Identifier> identifierPrinter;
    private final Printer<Optional<SearchWithClauseValue>> valuePrinter;

    private SearchWithPrinter(Printer<Identifier> identifierPrinter, Printer<SearchWithClauseValue> valuePrinter) {
        this.identifierPrinter = identifierPrinter;
        // Wraps the value printer once, passing " " as the second string, in the same way as the
        // optional clauses in SearchPrinter.
        this.valuePrinter = OptionalPrinter.create(valuePrinter, "", " ", "");
    }

    public static Printer<SearchWithClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(SearchWithClause x, PrintContext ctx) {
        // The leading space is required because SearchPrinter joins these clauses with no
        // separator. For example, name foo prints as " WITH foo", followed by any value text.
        return " WITH " + identifierPrinter.print(x.name, ctx) + valuePrinter.print(x.value, ctx);
    }
}
