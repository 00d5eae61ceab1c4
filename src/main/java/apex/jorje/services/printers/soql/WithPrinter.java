/*
 * Prints a SOQL WITH clause for either of its two variants: a field set equal to a query
 * expression, or a DATA CATEGORY filter whose categories are joined by AND. The field, expression
 * and category printers are shared singletons fixed when the class loads. print chooses the branch
 * through a match block.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

public class WithPrinter implements Printer<WithClause> {
    private static final Printer<WithClause> INSTANCE =
            new WithPrinter(FieldIdentifierPrinter.get(), QueryExprPrinter.get(), DataCategoryPrinter.get());

    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<QueryExpr> queryExprPrinter;

    /**
     * Wraps the single-category printer once, so categories printed as c1 and c2 come out as "c1
     * AND c2", with no surrounding text of the list's own.
     */
    private final Printer<List<DataCategory>> listDataCategory;

    private WithPrinter(
            Printer<FieldIdentifier> fieldIdentifierPrinter,
            Printer<QueryExpr> queryExprPrinter,
            Printer<DataCategory> dataCategoryPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
        this.queryExprPrinter = queryExprPrinter;

        listDataCategory = ListPrinter.create(dataCategoryPrinter, " AND ", "", "");
    }

    public static Printer<WithClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(final WithClause x, final PrintContext ctx) {
        // The match block is built on every call because it captures ctx. Its Object results
        // become text through string concatenation.
        return "WITH " + x.match(new WithClause.MatchBlock<Object>() {
            @Override
            public Object _case(WithClause.WithValue x) {
                return fieldIdentifierPrinter.print(x.name, ctx) + " = " + queryExprPrinter.print(x.expr, ctx);
            }

            @Override
            public Object _case(WithClause.WithDataCategories x) {
                return "DATA CATEGORY " + listDataCategory.print(x.categories, ctx);
            }
        });
    }
}
