/*
 * Unchecked compilation error built only through create. Its exception message joins the short and
 * detailed texts with a newline, while getError returns the detailed text alone.
 */
package apex.jorje.services.exception;

public class InternalException extends CompilationException {
    private static final long serialVersionUID = -1075245554584561755L;

    private final String detailedMessage;

    private InternalException(String shortMessage, String detailedMessage, Throwable cause) {
        // A null detail still gives the short message followed by a newline, and getError then
        // returns null.
        super(shortMessage + "\n" + (detailedMessage == null ? "" : detailedMessage), cause);
        this.detailedMessage = detailedMessage;
    }

    public static InternalException create(String shortMessage, String detailedMessage, Throwable cause) {
        return new InternalException(shortMessage, detailedMessage, cause);
    }

    public static InternalException create(String shortMessage, String detailedMessage) {
        return create(shortMessage, detailedMessage, null);
    }

    @Override
    public String getError() {
        return detailedMessage;
    }
}
