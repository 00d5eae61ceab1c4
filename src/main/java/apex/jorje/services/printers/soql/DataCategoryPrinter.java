/*
 * Prints a data category filter as the type field, an operator keyword, and the category fields in
 * parentheses. The operator variants map through a static match block to AT, ABOVE, BELOW or
 * ABOVE_OR_BELOW. Categories are sorted before printing by comparing their printed text, so the
 * same set of categories gives the same output whatever order they arrived in.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.DataCategoryOperator;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.Printer;

import com.google.common.collect.Ordering;

import java.util.List;

public class DataCategoryPrinter implements Printer<DataCategory> {
    private static final Printer<DataCategory> INSTANCE
        = new DataCategoryPrinter(FieldIdentifierPrinter.get());

    private static final DataCategoryOperator.MatchBlock<String> OP_PRINTER
        = new DataCategoryOperator.MatchBlock<String>() {
            @Override
            public String _case(DataCategoryOperator.DataCategoryAt x) {
                return "AT";
            }

            @Override
            public String _case(DataCategoryOperator.DataCategoryAbove x) {
                return "ABOVE";
            }

            @Override
            public String _case(DataCategoryOperator.DataCategoryBelow x) {
                return "BELOW";
            }

            @Override
            public String _case(DataCategoryOperator.DataCategoryAboveOrBelow x) {
                return "ABOVE_OR_BELOW";
            }
        };

    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<List<FieldIdentifier>> listFieldIdentifier;
    private final Ordering<FieldIdentifier> ordering;

    private DataCategoryPrinter(Printer<FieldIdentifier> fieldIdentifierPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
        this.listFieldIdentifier = ListPrinter.create(fieldIdentifierPrinter, ", ", "(", ")");
        // The ordering compares the printed forms of two identifiers as Java strings, which is
        // case-sensitive: B sorts before a because upper-case letters have lower char values. It
        // prints against PrintContexts.empty(), so sorting never passes the caller's context.
        this.ordering = new Ordering<FieldIdentifier>() {
            @Override
            public int compare(FieldIdentifier left, FieldIdentifier right) {
                return fieldIdentifierPrinter.print(left, PrintContexts.empty())
                    .compareTo(fieldIdentifierPrinter.print(right, PrintContexts.empty()));
            }
        };
    }

    public static Printer<DataCategory> get() {
        return INSTANCE;
    }

    @Override
    public String print(DataCategory x, PrintContext ctx) {
        String op = x.op.match(OP_PRINTER);

        return fieldIdentifierPrinter.print(x.type, ctx)
            + " " + op
            + " " + listFieldIdentifier.print(ordering.immutableSortedCopy(x.categories), ctx);
    }
}
