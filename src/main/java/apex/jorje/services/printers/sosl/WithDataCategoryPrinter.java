/*
 * Prints the SOSL WITH DATA CATEGORY clause, joining the clause's categories with AND through the
 * shared SOQL data-category printer.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.soql.DataCategoryPrinter;

import java.util.List;

public class WithDataCategoryPrinter implements Printer<WithDataCategoryClause> {
    private static final Printer<WithDataCategoryClause> INSTANCE =
            new WithDataCategoryPrinter(DataCategoryPrinter.get());

    private final Printer<List<DataCategory>> listDataCategory;

    private WithDataCategoryPrinter(Printer<DataCategory> dataCategoryPrinter) {
        // This uses the same list setup as the SOQL WithPrinter, so categories printed as c1 and
        // c2 become "c1 AND c2". The keyword prefix is added only in print.
        listDataCategory = ListPrinter.create(dataCategoryPrinter, " AND ", "", "");
    }

    public static Printer<WithDataCategoryClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(WithDataCategoryClause x, PrintContext ctx) {
        return "WITH DATA CATEGORY " + listDataCategory.print(x.categories, ctx);
    }
}
