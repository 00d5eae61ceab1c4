/*
 * Maps each syntax error variant to a localized message by dispatching through a static match
 * block and calling I18nSupport.getLabel with a per-variant key. The mismatched, missing and
 * unmatched cases pass the actual text before the expected one. The unexpected-error, token and
 * illegal-string cases pass a single field. The end-of-file case and the four numeric literal
 * cases pass no arguments, so those messages carry no detail from the error. One shared instance
 * serves all callers through get(), and the print context is never read.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.SyntaxError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class SyntaxErrorPrinter implements Printer<SyntaxError> {
    private static final SyntaxErrorPrinter INSTANCE = new SyntaxErrorPrinter();

    private static final SyntaxError.MatchBlock<String> MATCHER
        = new SyntaxError.MatchBlock<String>() {
            @Override
            public String _case(SyntaxError.MismatchedSyntax x) {
                return I18nSupport.getLabel("mismatched.syntax", x.actual, x.expected);
            }

            @Override
            public String _case(SyntaxError.MissingSyntax x) {
                return I18nSupport.getLabel("missing.syntax", x.actual, x.expected);
            }

            @Override
            public String _case(SyntaxError.UnmatchedSyntax x) {
                return I18nSupport.getLabel("unmatched.syntax", x.actual, x.expected);
            }

            @Override
            public String _case(SyntaxError.UnexpectedSyntaxError x) {
                // This key is the same one the lexical printer uses for its unexpected-error case,
                // so both kinds render the same wording around the message.
                return I18nSupport.getLabel("unexpected.syntax.error", x.message);
            }

            @Override
            public String _case(SyntaxError.UnexpectedToken x) {
                return I18nSupport.getLabel("unexpected.token", x.token);
            }

            @Override
            public String _case(SyntaxError.UnexpectedEof x) {
                return I18nSupport.getLabel("unexpected.eof");
            }

            @Override
            public String _case(SyntaxError.IllegalStringLiteral x) {
                return I18nSupport.getLabel("illegal.string.literal", x.message);
            }

            @Override
            public String _case(SyntaxError.IllegalIntegerLiteral x) {
                return I18nSupport.getLabel("illegal.integer.literal");
            }

            @Override
            public String _case(SyntaxError.IllegalLongLiteral x) {
                return I18nSupport.getLabel("illegal.long.literal");
            }

            @Override
            public String _case(SyntaxError.IllegalDoubleLiteral x) {
                return I18nSupport.getLabel("illegal.double.literal");
            }

            @Override
            public String _case(SyntaxError.IllegalDecimalLiteral x) {
                return I18nSupport.getLabel("illegal.decimal.literal");
            }
        };

    /**
     * The private constructor keeps INSTANCE the only instance, which is why callers must go
     * through get().
     */
    private SyntaxErrorPrinter() {}

    public static Printer<SyntaxError> get() {
        return INSTANCE;
    }

    @Override
    public String print(SyntaxError x, PrintContext ctx) {
        return x.match(MATCHER);
    }
}
