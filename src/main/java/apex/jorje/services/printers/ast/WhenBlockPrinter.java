/*
 * Renders one branch of a when statement: a value branch with comma-separated cases, a type branch
 * that binds a name, or the else branch, each followed by its statement. Every part, including the
 * indent, comes from the nested factory rather than the one passed in. Each branch's statement is
 * wrapped with Optional.of, so the nested statement printer always takes its present path.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.WhenBlock;
import apex.jorje.data.ast.WhenCase;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

public class WhenBlockPrinter implements Printer<WhenBlock> {
    /**
     * The trailing space separates the keyword from the cases or type that follow; WHEN_ELSE is
     * followed directly by the statement text.
     */
    private static final String WHEN = "when ";
    private static final String WHEN_ELSE = "when else ";
    private final PrinterFactory factory;

    public WhenBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WhenBlock x, PrintContext ctx) {
        PrinterFactory nestedFactory = factory.nestedPrinterFactory();
        String indent = nestedFactory.indent();
        return x.match(new WhenBlock.MatchBlock<String>() {
            @Override
            public String _case(WhenBlock.ValueWhen x) {
                // Several values in one branch are joined by ", ", so cases 1 and 2 print as "when
                // 1, 2 " before the body.
                Printer<List<WhenCase>> whenPrinter = ListPrinter
                        .create(nestedFactory.whenCasePrinter(), ", ", "", "");
                return indent
                        + WHEN
                        + whenPrinter.print(x.whenCases, ctx)
                        + " "
                        + nestedFactory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(WhenBlock.TypeWhen x) {
                // A type branch prints the type, a space and the bound variable name, for example
                // "when T v ", then the body.
                return indent
                        + WHEN
                        + nestedFactory.typeRefPrinter().print(x.typeRef, ctx)
                        + " "
                        + nestedFactory.identifierPrinter().print(x.name, ctx)
                        + " "
                        + nestedFactory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(WhenBlock.ElseWhen x) {
                return indent
                        + WHEN_ELSE
                        + nestedFactory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }
        });
    }
}
