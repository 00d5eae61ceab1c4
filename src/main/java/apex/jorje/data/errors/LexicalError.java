/*
 * Models every way the lexer can fail as a closed family of immutable variants under LexicalError,
 * each holding the offending text in public final fields. A caller handles an error by passing a
 * MatchBlock to match, which calls back the _case overload for the variant's exact class, so
 * handling code gets a typed object instead of testing with instanceof. The toString of any
 * variant goes through ErrorStrings.describe, and UserError.Lexical uses that text inside its own
 * message.
 */
package apex.jorje.data.errors;

import java.util.Collection;

/**
 * What the lexer could not read.
 */
public abstract class LexicalError {
    /**
     * Private, so only the nested classes here can extend LexicalError, which keeps the set of
     * variants equal to the overloads in MatchBlock.
     */
    private LexicalError() {
    }

    /**
     * Returns whatever the chosen _case returns, so one MatchBlock can turn an error into a
     * message, a code or any other value without casts.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Holds one overload per variant, fourteen in all; a new variant needs a new overload here,
     * and every implementation then fails to compile until it handles that case.
     */
    public interface MatchBlock<R> {
        R _case(UnexpectedLexicalError x);
        R _case(UnrecognizedSymbol x);
        R _case(UnexpectedSymbol x);
        R _case(SymbolNotInExpectedSet x);
        R _case(SymbolInUnexpectedSet x);
        R _case(SymbolNotInRange x);
        R _case(UnterminatedString x);
        R _case(UnterminatedComment x);
        R _case(InvalidIdentifier x);
        R _case(InvalidControlChar x);
        R _case(InvalidSymbol x);
        R _case(InvalidTime x);
        R _case(InvalidDate x);
        R _case(InvalidDateTime x);
    }

    public static final class UnexpectedLexicalError extends LexicalError {
        public final String message;

        public UnexpectedLexicalError(String message) {
            this.message = message;
        }

        /**
         * Passing this from inside the subclass picks the overload at compile time by its static
         * type, which is why each variant repeats this line instead of inheriting it.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnrecognizedSymbol extends LexicalError {
        public final String symbol;

        public UnrecognizedSymbol(String symbol) {
            this.symbol = symbol;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnexpectedSymbol extends LexicalError {
        public final String found;
        /**
         * Holds a single expected symbol; SymbolNotInExpectedSet covers the case with several
         * candidates.
         */
        public final String expected;

        public UnexpectedSymbol(String found, String expected) {
            this.found = found;
            this.expected = expected;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class SymbolNotInExpectedSet extends LexicalError {
        public final String found;
        /**
         * Stored as the passed reference without a copy, so later changes to the caller's
         * collection show through this error.
         */
        public final Collection<String> expected;

        public SymbolNotInExpectedSet(String found, Collection<String> expected) {
            this.found = found;
            this.expected = expected;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class SymbolInUnexpectedSet extends LexicalError {
        public final String found;
        /**
         * The symbols that were not allowed here, stored as passed, like expected in
         * SymbolNotInExpectedSet.
         */
        public final Collection<String> unexpected;

        public SymbolInUnexpectedSet(String found, Collection<String> unexpected) {
            this.found = found;
            this.unexpected = unexpected;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class SymbolNotInRange extends LexicalError {
        public final String found;
        /**
         * begin and end bound the range that the found symbol fell outside of.
         */
        public final String begin;
        public final String end;

        public SymbolNotInRange(String found, String begin, String end) {
            this.found = found;
            this.begin = begin;
            this.end = end;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnterminatedString extends LexicalError {
        public final String quote;

        public UnterminatedString(String quote) {
            this.quote = quote;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class UnterminatedComment extends LexicalError {
        public final String closeComment;

        public UnterminatedComment(String closeComment) {
            this.closeComment = closeComment;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class InvalidIdentifier extends LexicalError {
        public final String identifier;

        public InvalidIdentifier(String identifier) {
            this.identifier = identifier;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A control character, by its code. */
    public static final class InvalidControlChar extends LexicalError {
        /**
         * An int rather than a char, so the field can hold values above 0xFFFF that a char cannot.
         */
        public final int character;

        public InvalidControlChar(int character) {
            this.character = character;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class InvalidSymbol extends LexicalError {
        public final String symbol;

        public InvalidSymbol(String symbol) {
            this.symbol = symbol;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class InvalidTime extends LexicalError {
        public final String time;

        public InvalidTime(String time) {
            this.time = time;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class InvalidDate extends LexicalError {
        public final String date;

        public InvalidDate(String date) {
            this.date = date;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class InvalidDateTime extends LexicalError {
        public final String dateTime;

        public InvalidDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * The variant and its values, e.g. UnexpectedToken[token=foo].
     */
    @Override
    public String toString() {
        // Every variant inherits this method and none overrides it, so changing
        // ErrorStrings.describe changes the text of every lexical error, including the message
        // built by UserError.Lexical.
        return ErrorStrings.describe(this);
    }
}
