/*
 * Wraps a UserError as an unchecked compilation error whose location is derived from that error.
 * The error's readable text is rendered once, at construction, by the shared printer factory.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

public class ParseException extends CompilationException {
    private static final long serialVersionUID = -6570546605373595223L;

    private final UserError error;
    private final String message;

    private ParseException(UserError error, Throwable cause) {
        // The exception message is the error's toString, which can differ from the printed text
        // returned by getError.
        super(error.toString(), cause);
        this.error = error;
        // The error is printed with the empty context, which returns null for getEntity and 0 for
        // depth, and throws UnsupportedOperationException from the count, aggregate, for-update
        // and bind getters.
        this.message = PrinterUtil.get().getFactory().userErrorPrinter().print(error, PrintContexts.empty());
    }

    public static ParseException create(UserError error, Throwable cause) {
        return new ParseException(error, cause);
    }

    public UserError getUserError() {
        return error;
    }

    @Override
    public Location getLoc() {
        return Locations.from(error);
    }

    @Override
    public String getError() {
        return message;
    }
}
