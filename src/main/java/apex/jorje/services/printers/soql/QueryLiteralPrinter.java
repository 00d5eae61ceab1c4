/*
 * Converts each kind of query literal to its text. Booleans and null print as fixed upper-case
 * keywords, numbers use the shared PrinterBlocks formatting, and currency literals are returned as
 * stored. A date formula prints its name, with an optional count.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.PrinterBlocks;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.services.datetimes.DateTimeFormats;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a query literal. Strings are quoted as written, since the tree keeps their escapes;
 * dates and times use the DateTimeFormats print formats, e.g. "2020-01-31t10:00:00.000z".
 */
public class QueryLiteralPrinter implements Printer<QueryLiteral> {
    /**
     * The block is kept static and reused because none of its cases reads the context, unlike the
     * other printers, which build a block on each call.
     */
    private static final QueryLiteral.MatchBlock<String> MATCHER = new QueryLiteral.MatchBlock<String>() {
        @Override
        public String _case(QueryLiteral.QueryString x) {
            // The literal is only wrapped in single quotes; its content goes out unchanged.
            return "'" + x.literal + "'";
        }

        @Override
        public String _case(QueryLiteral.QueryNumber x) {
            return PrinterBlocks.number(x.literal);
        }

        @Override
        public String _case(QueryLiteral.QueryTrue x) {
            return "TRUE";
        }

        @Override
        public String _case(QueryLiteral.QueryFalse x) {
            return "FALSE";
        }

        @Override
        public String _case(QueryLiteral.QueryNull x) {
            return "NULL";
        }

        @Override
        public String _case(QueryLiteral.QueryDate x) {
            return DateTimeFormats.PRINT_DATE.format(x.literal);
        }

        @Override
        public String _case(QueryLiteral.QueryDateTime x) {
            return DateTimeFormats.PRINT_DATE_TIME.format(x.literal);
        }

        @Override
        public String _case(QueryLiteral.QueryTime x) {
            return DateTimeFormats.PRINT_TIME.format(x.literal);
        }

        // When n is empty, only the name is printed, e.g. "TODAY".
        @Override
        public String _case(QueryLiteral.QueryDateFormula x) {
            // A count follows a colon, e.g. "LAST_N_DAYS:5".
            return x.name.getValue() + x.n.map(n -> ":" + n).orElse("");
        }

        @Override
        public String _case(QueryLiteral.QueryCurrency x) {
            // Returned as held, without the number formatting that QueryNumber goes through.
            return x.literal;
        }
    };

    private static final Printer<QueryLiteral> INSTANCE = new QueryLiteralPrinter();

    private QueryLiteralPrinter() {
    }

    public static Printer<QueryLiteral> get() {
        return INSTANCE;
    }

    @Override
    public String print(QueryLiteral x, PrintContext ctx) {
        // The literal's match selects the case for its subtype; ctx is not passed on.
        return x.match(MATCHER);
    }
}
