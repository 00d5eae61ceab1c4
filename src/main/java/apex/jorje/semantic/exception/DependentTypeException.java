/*
 * Wraps a compilation failure in another type in a new exception that keeps the failure's location
 * and carries a localized message naming that type. The factory uses the chain label only when
 * compact messages are requested and the wrapped error is itself a DependentTypeException;
 * otherwise it uses the plain label.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Location;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

public class DependentTypeException extends CompilationException {
    private static final long serialVersionUID = -8991833610175521515L;
    private final Location loc;
    private final String error;

    private DependentTypeException(Location loc, String error) {
        super(error);
        this.error = error;
        this.loc = loc;
    }

    public static DependentTypeException createDependentTypeException(CompilationException exception, String apexName, boolean useCompactErrorMessages) {
        String errorMessage;
        // isAssignableFrom also accepts subclasses, so a wrapped subclass instance is chained too;
        // with compact messages off, even a wrapped DependentTypeException gets the plain label.
        if (useCompactErrorMessages && DependentTypeException.class.isAssignableFrom(exception.getClass())) {
            errorMessage = I18nSupport.getLabel("dependent.class.invalidChain", apexName, exception.getError());
        } else {
            errorMessage = I18nSupport.getLabel("dependent.class.invalid", apexName, exception.getError());
        }

        // The new exception reuses the wrapped location, so it still points at where the original
        // error arose.
        return new DependentTypeException(exception.getLoc(), errorMessage);
    }

    public Location getLoc() {
        return this.loc;
    }

    public String getError() {
        return this.error;
    }
}
