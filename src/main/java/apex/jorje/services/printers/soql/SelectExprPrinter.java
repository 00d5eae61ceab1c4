/*
 * Prints a select entry by dispatching on its four kinds, each to its own helper. Plain fields and
 * DISTANCE calls may carry an alias, TYPEOF expressions go to the case-expression printer, and
 * sub-queries recurse into the query printer inside brackets. The recursive call shares the same
 * context, so the query printer's depth count treats the sub-query as nested and keeps the outer
 * query's recorded facts.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.soql.CaseExpr;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;

import java.util.Optional;

/**
 * Prints one entry of a select list: a field with an optional alias, a bracketed sub-query, a
 * TYPEOF expression or a DISTANCE call.
 */
public class SelectExprPrinter implements Printer<SelectExpr> {
    private static final Printer<SelectExpr> INSTANCE = new SelectExprPrinter(
            FieldPrinter.get(), IdentifierPrinter.get(), CaseExprPrinter.get(), DistanceFunctionExprPrinter.get());

    private final Printer<Field> fieldPrinter;
    private final Printer<Optional<Identifier>> optionalAlias;
    private final Printer<CaseExpr> caseExprPrinter;
    private final Printer<DistanceFunctionExpr> distancePrinter;

    private SelectExprPrinter(
            Printer<Field> fieldPrinter,
            Printer<Identifier> identifierPrinter,
            Printer<CaseExpr> caseExprPrinter,
            Printer<DistanceFunctionExpr> distancePrinter) {
        this.fieldPrinter = fieldPrinter;
        // The alias follows one space when present and prints nothing when absent, e.g. "COUNT(Id)
        // total" or "COUNT(Id)".
        this.optionalAlias = OptionalPrinter.create(identifierPrinter, "", " ", "");
        this.caseExprPrinter = caseExprPrinter;
        this.distancePrinter = distancePrinter;
    }

    public static Printer<SelectExpr> get() {
        return INSTANCE;
    }

    @Override
    public String print(SelectExpr x, PrintContext ctx) {
        return x.match(new SelectExpr.MatchBlock<String>() {
            @Override
            public String _case(SelectExpr.SelectColumnExpr x) {
                return fieldPrinter.print(x.field, ctx) + optionalAlias.print(x.alias, ctx);
            }

            @Override
            public String _case(SelectExpr.SelectInnerQuery x) {
                // Looked up on each call, as in the where printer, because the query printer holds
                // this printer.
                return "(" + QueryPrinter.get().print(x.query, ctx) + ")";
            }

            @Override
            public String _case(SelectExpr.SelectCaseExpr x) {
                // No alias suffix is printed for a TYPEOF entry; the whole text comes from the
                // case-expression printer.
                return caseExprPrinter.print(x.expr, ctx);
            }

            @Override
            public String _case(SelectExpr.SelectDistanceExpr x) {
                // Like a plain column, a DISTANCE call gets its optional alias appended after a
                // space.
                return distancePrinter.print(x.expr, ctx) + optionalAlias.print(x.alias, ctx);
            }
        });
    }
}
