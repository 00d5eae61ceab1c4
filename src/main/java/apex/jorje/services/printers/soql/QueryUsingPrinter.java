/*
 * Prints a USING clause by mapping each entry through one shared match block and joining the
 * results with ", " after the keyword. A scope entry becomes "SCOPE" plus its name, and a
 * name-value entry becomes "name = value". None of it depends on the context.
 */
package apex.jorje.services.printers.soql;

import apex.common.base.MoreStrings;
import apex.jorje.data.soql.QueryUsingClause;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a query's USING clause, its entries joined by ", ", e.g. "USING SCOPE mine" or "USING
 * ListView = Recent".
 */
public class QueryUsingPrinter implements Printer<QueryUsingClause> {
    private static final UsingExpr.MatchBlock<String> MATCHER = new UsingExpr.MatchBlock<String>() {
        @Override
        public String _case(UsingExpr.UsingScope x) {
            return "SCOPE " + x.scope.getValue();
        }

        @Override
        public String _case(UsingExpr.UsingEquals x) {
            return x.name.getValue() + " = " + x.value.getValue();
        }
    };

    private static final Printer<QueryUsingClause> INSTANCE = new QueryUsingPrinter();

    private QueryUsingPrinter() {
    }

    public static Printer<QueryUsingClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(QueryUsingClause x, PrintContext ctx) {
        // Two entries, a scope and a name-value pair, print as "USING SCOPE mine, ListView =
        // Recent"; the match block is static because it never reads ctx.
        return "USING " + x.exprs.stream().map(e -> e.match(MATCHER)).collect(MoreStrings.ON_COMMA_AND_SPACE);
    }
}
