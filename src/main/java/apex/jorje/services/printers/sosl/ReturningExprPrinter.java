/*
 * Prints one entry of a SOSL RETURNING list: the object name in lower case, followed by its
 * optional select expression, which the shared returning-select printer renders.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Identifier;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.Optional;

public class ReturningExprPrinter implements Printer<ReturningExpr> {
    private static final Printer<ReturningExpr> INSTANCE =
            new ReturningExprPrinter(IdentifierPrinter.get(), ReturningSelectExprPrinter.get());

    private final Printer<Identifier> identifierPrinter;

    /**
     * Combines the select printer with the strings "(Id)", "(" and ")". How a present or absent
     * select uses these strings is decided by OptionalPrinter.
     */
    private final Printer<Optional<ReturningSelectExpr>> optionalReturningSelectExpr;

    private ReturningExprPrinter(
            Printer<Identifier> identifierPrinter,
            Printer<ReturningSelectExpr> returningSelectExprPrinter) {

        this.identifierPrinter = identifierPrinter;

        optionalReturningSelectExpr = OptionalPrinter.create(returningSelectExprPrinter, "(Id)", "(", ")");
    }

    public static Printer<ReturningExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(ReturningExpr x, PrintContext ctx) {
        // Only the name is lowercased, after IdentifierPrinter has rendered it. So Account becomes
        // account, while the select text keeps its case.
        return identifierPrinter.print(x.name, ctx).toLowerCase() + optionalReturningSelectExpr.print(x.select, ctx);
    }
}
