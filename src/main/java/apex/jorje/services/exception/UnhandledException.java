/*
 * Unchecked wrapper that carries a message together with the Exception that caused it.
 */
package apex.jorje.services.exception;

public class UnhandledException extends RuntimeException {
    private static final long serialVersionUID = -6230676525424064495L;

    public UnhandledException(String message, Exception cause) {
        super(message, cause);
    }
}
