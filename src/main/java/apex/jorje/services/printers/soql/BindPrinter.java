/*
 * Prints a BIND clause as the keyword followed by its expressions. Each expression is rendered by
 * the bind expression printer, and the expressions are separated by commas with no surrounding
 * brackets.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class BindPrinter implements Printer<BindClause> {
    private static final Printer<BindClause> INSTANCE
        = new BindPrinter(BindExprPrinter.get());

    private final Printer<List<BindExpr>> listBindExpr;

    private BindPrinter(Printer<BindExpr> bindExprPrinter) {
        // The list printer is built once with ", " between items and empty outer strings, so two
        // expressions a = 1 and b = 2 print as BIND a = 1, b = 2.
        this.listBindExpr = ListPrinter.create(bindExprPrinter, ", ", "", "");
    }

    public static Printer<BindClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(BindClause x, PrintContext ctx) {
        return "BIND " + listBindExpr.print(x.exprs, ctx);
    }
}
