package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Writes "if (condition) " followed by the body; an absent body prints ";\n". The "else " of an
 * else if comes from the statement printer.
 */
public class IfBlockPrinter implements Printer<IfBlock> {
    private final Printer<Expr> exprPrinter;
    private final Printer<Optional<Stmnt>> bodyPrinter;

    public IfBlockPrinter(PrinterFactory factory) {
        this.exprPrinter = factory.exprPrinter();
        this.bodyPrinter = factory.optionalNestedStmntPrinter();
    }

    @Override
    public String print(IfBlock x, PrintContext ctx) {
        return "if (" + exprPrinter.print(x.expr, ctx) + ") " + bodyPrinter.print(x.stmnt, ctx);
    }
}
