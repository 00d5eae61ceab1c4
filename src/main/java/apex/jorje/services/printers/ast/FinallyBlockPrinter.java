/*
 * Prints a finally clause by putting its keyword before the body from the factory's nested
 * statement printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Writes "finally " followed by the body, like the else printer.
 */
public class FinallyBlockPrinter implements Printer<FinallyBlock> {
    private final Printer<Optional<Stmnt>> bodyPrinter;

    public FinallyBlockPrinter(PrinterFactory factory) {
        this.bodyPrinter = factory.optionalNestedStmntPrinter();
    }

    @Override
    public String print(FinallyBlock x, PrintContext ctx) {
        // Optional.of throws NullPointerException if the block's statement is null.
        return "finally " + bodyPrinter.print(Optional.of(x.stmnt), ctx);
    }
}
