package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.ElseBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Writes "else " followed by the body; a null body (an empty statement ";") prints ";\n".
 */
public class ElseBlockPrinter implements Printer<ElseBlock> {
    private final PrinterFactory factory;

    public ElseBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ElseBlock x, PrintContext ctx) {
        return "else " + factory.optionalNestedStmntPrinter().print(Optional.ofNullable(x.stmnt), ctx);
    }
}
