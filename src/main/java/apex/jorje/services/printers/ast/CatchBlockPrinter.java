package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.CatchBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Output starts at the opening parenthesis: "(param) body". The catch keyword is not written here.
 * Optional.of requires x.stmnt to be non-null.
 */
public class CatchBlockPrinter implements Printer<CatchBlock> {
    private final PrinterFactory factory;

    public CatchBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(CatchBlock x, PrintContext ctx) {
        return "("
                + factory.parameterRefPrinter().print(x.parameter, ctx)
                + ") "
                + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }
}
