/*
 * Prints a single case of a when branch: an enum case becomes its identifiers joined by commas,
 * and a literal case becomes its expression. The identifier list printer is built once, from the
 * injected identifier printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.WhenCase;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class WhenCasePrinter implements Printer<WhenCase> {
    private final Printer<List<Identifier>> identifiersPrinter;
    private final Printer<Expr> exprPrinter;

    public WhenCasePrinter(Printer<Identifier> identifierPrinter, Printer<Expr> exprPrinter) {
        // Identifiers are joined with ", " and nothing is added around them, so A and B print as
        // "A, B".
        this.identifiersPrinter = ListPrinter.create(identifierPrinter, ", ", "", "");
        this.exprPrinter = exprPrinter;
    }

    @Override
    public String print(WhenCase x, PrintContext ctx) {
        return x.match(new WhenCase.MatchBlock<String>() {

            @Override
            public String _case(WhenCase.EnumCase x) {
                return identifiersPrinter.print(x.identifiers, ctx);
            }

            @Override
            public String _case(WhenCase.LiteralCase x) {
                return exprPrinter.print(x.expr, ctx);
            }
        });
    }
}
