/*
 * Prints a TYPEOF expression as the keyword, the field being switched on, the WHEN branches joined
 * by single spaces, an optional ELSE branch, and finally END. Each part comes from its own shared
 * printer. The list and optional printers are built once in the constructor around the WHEN and
 * ELSE printers.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.CaseExpr;
import apex.jorje.data.soql.CaseOp;
import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.List;
import java.util.Optional;

public class CaseExprPrinter implements Printer<CaseExpr> {
    private static final Printer<CaseExpr> INSTANCE
        = new CaseExprPrinter(
            CaseOpPrinter.get(),
            WhenExprPrinter.get(),
            ElseExprPrinter.get());

    private final Printer<CaseOp> caseOpPrinter;
    private final Printer<List<WhenExpr>> listWhenExprPrinter;
    private final Printer<Optional<ElseExpr>> optionalElseExprPrinter;

    private CaseExprPrinter(Printer<CaseOp> caseOpPrinter, Printer<WhenExpr> whenExprPrinter, Printer<ElseExpr> elseExprPrinter) {
        this.caseOpPrinter = caseOpPrinter;
        this.listWhenExprPrinter = ListPrinter.create(whenExprPrinter, " ", "", "");
        // A space is placed before the ELSE branch only when one is present, so an absent branch
        // leaves exactly one space before END.
        this.optionalElseExprPrinter = OptionalPrinter.create(elseExprPrinter, "", " ", "");
    }

    public static Printer<CaseExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(CaseExpr x, PrintContext ctx) {
        // For a switch field What with no ELSE branch, the result is TYPEOF What, one space, the
        // branches, and then END.
        return "TYPEOF "
            + caseOpPrinter.print(x.op, ctx)
            + " " + listWhenExprPrinter.print(x.whenBranches, ctx)
            + optionalElseExprPrinter.print(x.elseBranch, ctx)
            + " END";
    }
}
