/*
 * Represents one semantic error as a location plus a message text. The exception's own message is
 * the printed location, a colon and the text, while getError returns the text alone. Equality and
 * hash use only the location and the text, so the cause never affects comparison.
 */
package apex.jorje.semantic.exception;

import apex.common.base.ObjectHash;
import apex.jorje.data.Location;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Objects;

public class SemanticException extends CompilationException {
    private static final long serialVersionUID = 8571658440464695150L;
    private final Location loc;
    private final String error;

    public SemanticException(Location loc, String error) {
        this(loc, error, null);
    }

    public SemanticException(Location loc, String error, Throwable cause) {
        // The location is printed through the shared printer factory with an empty context; a text
        // of "bad" gives the printed location followed by ": bad".
        super(PrinterUtil.get().getFactory().loc().print(loc, PrintContexts.empty()) + ": " + error, cause);
        this.loc = loc;
        this.error = error;
    }

    /**
     * Builds one exception per message, all at the same location, into an immutable list sized to
     * the message count.
     */
    public static List<SemanticException> create(Location loc, List<String> messages) {
        return messages.stream().map((message) -> {
            return new SemanticException(loc, message);
        }).collect(MoreLists.toImmutableList(messages.size()));
    }

    public Location getLoc() {
        return this.loc;
    }

    public String getError() {
        return this.error;
    }

    public int hashCode() {
        return ObjectHash.hash(this.loc, this.error);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SemanticException that = (SemanticException)o;
            return Objects.equals(this.loc, that.loc) && Objects.equals(this.error, that.error);
        } else {
            return false;
        }
    }
}
