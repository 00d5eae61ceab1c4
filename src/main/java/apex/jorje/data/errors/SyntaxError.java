/*
 * Models every way the parser can fail as a closed set of immutable variants under SyntaxError, in
 * the same shape as LexicalError. Callers branch on the variant by passing a MatchBlock to match,
 * which calls back the _case overload for the exact class. The toString of any variant goes
 * through ErrorStrings.describe, and UserError.Syntax uses that text in its message.
 */
package apex.jorje.data.errors;

/**
 * What the parser could not read.
 */
public abstract class SyntaxError {
    /**
     * Private, so the eleven nested classes are the only subclasses and MatchBlock covers all of
     * them.
     */
    private SyntaxError() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Adding a variant means adding an overload here, which forces every implementation to handle
     * it.
     */
    public interface MatchBlock<R> {
        R _case(MismatchedSyntax x);
        R _case(MissingSyntax x);
        R _case(UnmatchedSyntax x);
        R _case(UnexpectedSyntaxError x);
        R _case(UnexpectedToken x);
        R _case(UnexpectedEof x);
        R _case(IllegalStringLiteral x);
        R _case(IllegalIntegerLiteral x);
        R _case(IllegalLongLiteral x);
        R _case(IllegalDoubleLiteral x);
        R _case(IllegalDecimalLiteral x);
    }

    /**
     * MismatchedSyntax, MissingSyntax and UnmatchedSyntax all hold the same two strings, actual
     * and expected; only the class tells them apart, so code must branch through match rather than
     * on the fields.
     */
    public static final class MismatchedSyntax extends SyntaxError {
        public final String actual;
        public final String expected;

        public MismatchedSyntax(String actual, String expected) {
            this.actual = actual;
            this.expected = expected;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class MissingSyntax extends SyntaxError {
        public final String actual;
        public final String expected;

        public MissingSyntax(String actual, String expected) {
            this.actual = actual;
            this.expected = expected;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnmatchedSyntax extends SyntaxError {
        public final String actual;
        public final String expected;

        public UnmatchedSyntax(String actual, String expected) {
            this.actual = actual;
            this.expected = expected;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnexpectedSyntaxError extends SyntaxError {
        public final String message;

        public UnexpectedSyntaxError(String message) {
            this.message = message;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnexpectedToken extends SyntaxError {
        public final String token;

        public UnexpectedToken(String token) {
            this.token = token;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * Carries nothing but its class; once it is wrapped in a UserError.Syntax, the location of the
     * failure is held by that wrapper.
     */
    public static final class UnexpectedEof extends SyntaxError {
        public UnexpectedEof() {
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * The only literal variant that carries text; the four numeric variants below have no fields,
     * so only their class tells which kind of number literal failed.
     */
    public static final class IllegalStringLiteral extends SyntaxError {
        public final String message;

        public IllegalStringLiteral(String message) {
            this.message = message;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class IllegalIntegerLiteral extends SyntaxError {
        public IllegalIntegerLiteral() {
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class IllegalLongLiteral extends SyntaxError {
        public IllegalLongLiteral() {
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class IllegalDoubleLiteral extends SyntaxError {
        public IllegalDoubleLiteral() {
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class IllegalDecimalLiteral extends SyntaxError {
        public IllegalDecimalLiteral() {
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * The variant and its values, e.g. UnexpectedToken[token=foo].
     */
    @Override
    public String toString() {
        // Shared by all eleven variants, none of which override it, so ErrorStrings.describe alone
        // decides how a syntax error reads inside the message of UserError.Syntax.
        return ErrorStrings.describe(this);
    }
}
