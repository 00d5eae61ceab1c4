/*
 * Unchecked exception for code paths that should be unreachable; the no-argument form supplies a
 * fixed message, and the other form takes a custom one.
 */
package apex.jorje.semantic.exception;

public class UnexpectedCodePathException extends RuntimeException {
    private static final long serialVersionUID = -8004582809910187642L;

    public UnexpectedCodePathException() {
        super("We should have been prevented from going here through validation or other means.");
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
