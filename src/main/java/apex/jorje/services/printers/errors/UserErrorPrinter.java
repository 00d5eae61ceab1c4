/*
 * Prints a user error by unwrapping it into its inner lexical or syntax error and handing that to
 * the matching printer, passing the same print context along. The shared instance is wired at
 * class load to the singleton lexical and syntax printers.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class UserErrorPrinter implements Printer<UserError> {
    private static final UserErrorPrinter INSTANCE
        = new UserErrorPrinter(
            LexicalErrorPrinter.get(),
            SyntaxErrorPrinter.get());

    private final Printer<LexicalError> lexicalErrorPrinter;
    private final Printer<SyntaxError> syntaxErrorPrinter;

    private UserErrorPrinter(Printer<LexicalError> lexicalErrorPrinter, Printer<SyntaxError> syntaxErrorPrinter) {
        this.lexicalErrorPrinter = lexicalErrorPrinter;
        this.syntaxErrorPrinter = syntaxErrorPrinter;
    }

    public static Printer<UserError> get() {
        return INSTANCE;
    }

    @Override
    public String print(UserError x, PrintContext ctx) {
        // The match block is built anew on each call because its cases close over ctx, which a
        // static block could not hold.
        return x.match(new UserError.MatchBlock<String>() {
            @Override
            public String _case(UserError.Lexical x) {
                return lexicalErrorPrinter.print(x.error, ctx);
            }

            @Override
            public String _case(UserError.Syntax x) {
                return syntaxErrorPrinter.print(x.error, ctx);
            }
        });
    }
}
