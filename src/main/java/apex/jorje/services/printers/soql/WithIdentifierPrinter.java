/*
 * Turns a SOQL WITH clause that names an identifier into text: either the bare identifier, or the
 * identifier followed by a bracketed list of key-value settings. Two stateless match blocks, held
 * as constants, pick the branch for each variant. As a result, print only adds the keyword and
 * never consults the context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.PrinterBlocks;
import apex.jorje.data.soql.WithIdentifierClause;
import apex.jorje.data.soql.WithKeyValue;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.stream.Collectors;

public class WithIdentifierPrinter implements Printer<WithIdentifierClause> {
    /**
     * Only string values are wrapped in single quotes. Numbers go through PrinterBlocks.number,
     * and booleans rely on string concatenation, so true prints as true.
     */
    private static final WithKeyValue.MatchBlock<String> KEY_VALUE_MATCHER = new WithKeyValue.MatchBlock<String>() {
        @Override
        public String _case(WithKeyValue.StringKeyValue x) {
            return x.identifier.getValue() + "='" + x.value + "'";
        }

        @Override
        public String _case(WithKeyValue.NumberKeyValue x) {
            return x.identifier.getValue() + "=" + PrinterBlocks.number(x.value);
        }

        @Override
        public String _case(WithKeyValue.BooleanKeyValue x) {
            return x.identifier.getValue() + "=" + x.value;
        }
    };

    private static final WithIdentifierClause.MatchBlock<String> WITH_IDENTIFIER_MATCHER =
            new WithIdentifierClause.MatchBlock<String>() {
                @Override
                public String _case(WithIdentifierClause.WithIdentifier x) {
                    return x.identifier.getValue();
                }

                @Override
                public String _case(WithIdentifierClause.WithIdentifierTuple x) {
                    // The " (" prefix sets the list off from the name by one space, so identifier
                    // foo with keys a as string b and c as true prints as foo (a='b', c=true). An
                    // empty list still yields " ()", because Collectors.joining always adds its
                    // prefix and suffix.
                    String keyValues = x.keyValues.stream()
                            .map(keyValue -> keyValue.match(KEY_VALUE_MATCHER))
                            .collect(Collectors.joining(", ", " (", ")"));
                    return x.identifier.getValue() + keyValues;
                }
            };

    private static final Printer<WithIdentifierClause> INSTANCE = new WithIdentifierPrinter();

    public static Printer<WithIdentifierClause> get() {
        return INSTANCE;
    }

    @Override
    public String print(WithIdentifierClause withIdentifier, PrintContext ctx) {
        return "WITH " + withIdentifier.match(WITH_IDENTIFIER_MATCHER);
    }
}
