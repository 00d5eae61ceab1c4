package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.ElseBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Writes "else " followed by the body. Optional.of requires x.stmnt to be non-null.
 */
public class ElseBlockPrinter implements Printer<ElseBlock> {
    private final PrinterFactory factory;

    public ElseBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ElseBlock x, PrintContext ctx) {
        return "else " + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }
}
