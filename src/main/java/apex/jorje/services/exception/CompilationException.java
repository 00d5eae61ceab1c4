/*
 * Abstract unchecked base for compilation errors that also report a source location through
 * Locatable, with each subclass supplying its error text through getError.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Locatable;

public abstract class CompilationException extends RuntimeException implements Locatable {
    private static final long serialVersionUID = 4491967824013689473L;

    protected CompilationException(String message, Throwable cause) {
        super(message, cause);
    }

    protected CompilationException(String message) {
        super(message);
    }

    public abstract String getError();
}
