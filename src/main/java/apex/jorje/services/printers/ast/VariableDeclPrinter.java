/*
 * Prints a variable declarator from its name and optional initial value.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

/**
 * Prints one declarator: "name" or "name = value".
 */
public class VariableDeclPrinter implements Printer<VariableDecl> {
    private final Printer<Identifier> identifierPrinter;
    private final Printer<Optional<Expr>> assignmentPrinter;

    public VariableDeclPrinter(Printer<Identifier> identifierPrinter, Printer<Expr> exprPrinter) {
        this.identifierPrinter = identifierPrinter;
        // An absent assignment prints nothing and a present one is prefixed by " = ", giving
        // "count" versus "count = 0"; the expression printer comes from the caller.
        this.assignmentPrinter = OptionalPrinter.create(exprPrinter, "", " = ", "");
    }

    @Override
    public String print(VariableDecl x, PrintContext ctx) {
        return identifierPrinter.print(x.name, ctx) + assignmentPrinter.print(x.assignment, ctx);
    }
}
