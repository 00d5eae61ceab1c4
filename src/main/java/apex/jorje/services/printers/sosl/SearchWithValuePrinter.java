/*
 * Turns each kind of SOSL WITH value into its text using one static match block shared by all
 * calls, since none of the cases reads the context. A string is single-quoted, and a list of
 * strings becomes a bracketed IN list. A boolean prints its string form, and a target value prints
 * its name and formatted number inside brackets.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.ast.PrinterBlocks;
import apex.jorje.data.sosl.SearchWithClauseValue;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.stream.Collectors;

/**
 * Prints what follows the name of a SOSL WITH clause: "= 'x'", "IN ('a', 'b')", "= true" or
 * "(target_length=120)". Strings are quoted as written.
 */
public class SearchWithValuePrinter implements Printer<SearchWithClauseValue> {
    private static final SearchWithClauseValue.MatchBlock<String> MATCHER =
            new SearchWithClauseValue.MatchBlock<String>() {
                @Override
                public String _case(SearchWithClauseValue.SearchWithStringValue x) {
                    return "= '" + x.value + "'";
                }

                @Override
                public String _case(SearchWithClauseValue.SearchWithInValue x) {
                    // Each value is single-quoted and the results are joined inside "IN (" and
                    // ")", so values x and y give "IN ('x', 'y')" and an empty list gives "IN ()".
                    return x.values.stream().map(value -> "'" + value + "'").collect(Collectors.joining(", ", "IN (", ")"));
                }

                @Override
                public String _case(SearchWithClauseValue.SearchWithBooleanValue x) {
                    // The value is concatenated as is, so it prints in its string form after "= ".
                    return "= " + x.value;
                }

                @Override
                public String _case(SearchWithClauseValue.SearchWithTargetValue x) {
                    // No spaces surround "=" here, unlike the other cases, and the number goes
                    // through the shared PrinterBlocks formatting.
                    return "(" + x.target.getValue() + "=" + PrinterBlocks.number(x.value) + ")";
                }
            };

    private static final Printer<SearchWithClauseValue> INSTANCE = new SearchWithValuePrinter();

    private SearchWithValuePrinter() {
    }

    public static Printer<SearchWithClauseValue> get() {
        return INSTANCE;
    }

    @Override
    public String print(SearchWithClauseValue x, PrintContext ctx) {
        return x.match(MATCHER);
    }
}
