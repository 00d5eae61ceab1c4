/*
 * Turns each kind of lexical error into a localized message string. A single shared instance,
 * reached through get(), hands the error to a static match block. That block has one case per
 * error variant, and each case picks a message key and passes the variant's fields to
 * I18nSupport.getLabel as format arguments. Set-valued fields are first joined into one string,
 * and the time and date format hints are themselves fetched as labels. The print context is never
 * read, so the output depends only on the error and the label lookup.
 */
package apex.jorje.services.printers.errors;

import apex.common.base.MoreStrings;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Collection;
import java.util.function.Supplier;

public class LexicalErrorPrinter implements Printer<LexicalError> {
    private static final LexicalErrorPrinter INSTANCE = new LexicalErrorPrinter();

    /**
     * The time and date format hints are suppliers, so each is looked up again every time a
     * message needs it rather than once when the class loads.
     */
    private static final Supplier<String> TIME_STRING = () -> I18nSupport.getLabel("time.string");
    private static final Supplier<String> DATE_STRING = () -> I18nSupport.getLabel("date.string");

    private static final LexicalError.MatchBlock<String> MATCHER
        = new LexicalError.MatchBlock<String>() {
            @Override
            public String _case(LexicalError.UnexpectedLexicalError x) {
                return I18nSupport.getLabel("unexpected.syntax.error", x.message);
            }

            @Override
            public String _case(LexicalError.UnrecognizedSymbol x) {
                return I18nSupport.getLabel("unrecognized.symbol.not.valid.apex.identifier", x.symbol);
            }

            @Override
            public String _case(LexicalError.UnexpectedSymbol x) {
                return I18nSupport.getLabel("unexpected.symbol.expected.found", x.found, x.expected);
            }

            @Override
            public String _case(LexicalError.SymbolNotInExpectedSet x) {
                // The expected symbols arrive as a collection, and join collapses them into the
                // single string argument that the message key takes.
                return I18nSupport.getLabel("unexpected.symbol.set", x.found, join(x.expected));
            }

            @Override
            public String _case(LexicalError.SymbolInUnexpectedSet x) {
                return I18nSupport.getLabel("unexpected.symbol.not.set", x.found, join(x.unexpected));
            }

            @Override
            public String _case(LexicalError.SymbolNotInRange x) {
                return I18nSupport.getLabel("unexpected.symbol.range", x.found, x.begin, x.end);
            }

            @Override
            public String _case(LexicalError.UnterminatedString x) {
                return I18nSupport.getLabel("missing.closing.quote", x.quote);
            }

            @Override
            public String _case(LexicalError.UnterminatedComment x) {
                return I18nSupport.getLabel("missing.closing.mark", x.closeComment);
            }

            @Override
            public String _case(LexicalError.InvalidIdentifier x) {
                return I18nSupport.getLabel("invalid.apex.identifier", x.identifier);
            }

            @Override
            public String _case(LexicalError.InvalidControlChar x) {
                // The character is passed twice: once as at least four upper-case hex digits,
                // zero-padded so that a tab (9) becomes 0009, and once as the raw value.
                return I18nSupport.getLabel("invalid.control.character",
                    String.format("%04X", x.character), x.character);
            }

            @Override
            public String _case(LexicalError.InvalidSymbol x) {
                return I18nSupport.getLabel("invalid.apex.symbol", x.symbol);
            }

            @Override
            public String _case(LexicalError.InvalidTime x) {
                return I18nSupport.getLabel("invalid.time", x.time, TIME_STRING.get());
            }

            @Override
            public String _case(LexicalError.InvalidDate x) {
                return I18nSupport.getLabel("invalid.date", x.date, DATE_STRING.get());
            }

            @Override
            public String _case(LexicalError.InvalidDateTime x) {
                // Date-time errors carry both format hints, date first and then time, after the
                // offending text.
                return I18nSupport.getLabel("invalid.date.time", x.dateTime, DATE_STRING.get(), TIME_STRING.get());
            }
        };

    private LexicalErrorPrinter() {}

    /**
     * Streams the elements in the collection's iteration order and gathers them into one string
     * with the MoreStrings.ON_COMMA_AND_SPACE collector.
     */
    private static String join(Collection<String> elements) {
        return elements.stream()
            .collect(MoreStrings.ON_COMMA_AND_SPACE);
    }

    public static Printer<LexicalError> get() {
        return INSTANCE;
    }

    @Override
    public String print(LexicalError x, PrintContext ctx) {
        // Dispatches on the error's concrete variant; ctx is accepted only to satisfy the Printer
        // interface.
        return x.match(MATCHER);
    }
}
