/*
 * Adds error collection and literal checks to an ANTLR 3 lexer. Errors that ANTLR reports and
 * errors found in token actions both go through addError into one list of ParseExceptions, each
 * with a 1-based source Location. Failures of the lexer itself go to a second list and end the
 * token stream with EOF. The date and time checks parse the current token's text with
 * DateTimeFormats. No method here clears either list.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Location;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.datetimes.DateTimeFormats;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedNotSetException;
import org.antlr.runtime.MismatchedRangeException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

/**
 * The hand-written part of the generated ApexLexer: it records lexical errors as ParseExceptions
 * instead of printing them, and checks date and time literals. As a token source it keeps no
 * hidden tokens; HiddenTokenDecorator collects the comments.
 */
public abstract class BaseApexLexer extends Lexer implements TokenSourceDecorator {
    private final List<ParseException> parseErrors = new ArrayList<>();
    private final List<InternalException> internalErrors = new ArrayList<>();

    protected BaseApexLexer() {
    }

    protected BaseApexLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * The location of a token's text.
     */
    static Location loc(Token token) {
        // Needs a CommonToken for the start and stop indexes; any other Token class throws
        // ClassCastException.
        CommonToken common = (CommonToken) token;
        // ANTLR columns start at 0 and stop indexes are inclusive, so both are shifted by one: a
        // token 'abc' at column 4, indexes 10 to 12, gives column 5 and end 13.
        return new Location(token.getLine(), token.getCharPositionInLine() + 1, common.getStartIndex(),
                common.getStopIndex() + 1);
    }

    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    @Override
    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return Collections.emptyNavigableMap();
    }

    /**
     * A failure of the lexer itself ends the token stream and is kept as an internal error.
     */
    @Override
    public Token nextToken() {
        // Any RuntimeException from ANTLR or from a rule action, such as one that a date check
        // lets through, is kept. EOF is then returned, so the parser stops normally instead of
        // failing.
        try {
            return super.nextToken();
        } catch (RuntimeException e) {
            internalErrors.add(InternalException.create("Lexer failure", String.valueOf(e), e));
            return getEOFToken();
        }
    }

    /**
     * True when a lexical error starts at a source index from {@code from} to {@code to}.
     */
    boolean hasErrorBetween(int from, int to) {
        // Both bounds are inclusive: from 5 to 9 matches errors starting at 5 or at 9. With no
        // errors recorded the result is false.
        return parseErrors.stream().map(e -> e.getLoc().getStartIndex()).anyMatch(i -> i >= from && i <= to);
    }

    @Override
    public void reportError(RecognitionException e) {
        // Marks one character, from e.index to e.index + 1, with the column made 1-based.
        addError(new Location(e.line, e.charPositionInLine + 1, e.index, e.index + 1), toLexicalError(e), e);
    }

    /**
     * Records an error in the text of the token being read.
     */
    protected void tokenError(LexicalError error) {
        // Spans from the token's start to the current input index, just past the last character
        // read, so it must run while the token is still being matched.
        addError(new Location(state.tokenStartLine, state.tokenStartCharPositionInLine + 1,
                state.tokenStartCharIndex, getCharIndex()), error, null);
    }

    /**
     * Checks the text of a date, date-time or time literal with its parser from DateTimeFormats.
     */
    protected void checkDateTime(Function<String, ?> parser, Function<String, LexicalError> error) {
        try {
            parser.apply(getText());
        } catch (DateTimeException e) {
            // Only DateTimeException becomes a lexical error; any other exception from the parser
            // reaches nextToken and ends the stream.
            tokenError(error.apply(getText()));
        }
    }

    protected void checkDate() {
        checkDateTime(DateTimeFormats::fromDate, LexicalError.InvalidDate::new);
    }

    protected void checkTime() {
        checkDateTime(DateTimeFormats::fromTime, LexicalError.InvalidTime::new);
    }

    protected void checkDateTime() {
        checkDateTime(DateTimeFormats::fromDateTime, LexicalError.InvalidDateTime::new);
    }

    private void addError(Location loc, LexicalError error, Throwable cause) {
        parseErrors.add(ParseException.create(new UserError.Lexical(loc, error), cause));
    }

    private LexicalError toLexicalError(RecognitionException e) {
        // ANTLR 3's substring includes its stop index, so (index, index) gives the one character
        // at the error; at end of input the text is <EOF>.
        String found = e.c == CharStream.EOF ? describe(e.c) : input.substring(e.index, e.index);
        if (e instanceof MismatchedTokenException) {
            return new LexicalError.UnexpectedSymbol(found, describe(((MismatchedTokenException) e).expecting));
        } else if (e instanceof MismatchedNotSetException) {
            return new LexicalError.SymbolInUnexpectedSet(found, describe(((MismatchedNotSetException) e).expecting));
        } else if (e instanceof MismatchedSetException) {
            return new LexicalError.SymbolNotInExpectedSet(found, describe(((MismatchedSetException) e).expecting));
        } else if (e instanceof MismatchedRangeException) {
            MismatchedRangeException range = (MismatchedRangeException) e;
            return new LexicalError.SymbolNotInRange(found, describe(range.a), describe(range.b));
        } else if (e instanceof NoViableAltException || e instanceof EarlyExitException) {
            // Codes below space (0x20) and DEL (0x7f) count as control characters, e.g. 0x01 gives
            // InvalidControlChar.
            if (e.c < ' ' || e.c == 0x7f) {
                return new LexicalError.InvalidControlChar(e.c);
            }
            // Otherwise a letter, as Character.isLetter judges it, is reported as unrecognized,
            // and any other symbol as invalid.
            return Character.isLetter(e.c) ? new LexicalError.UnrecognizedSymbol(found)
                    : new LexicalError.InvalidSymbol(found);
        }
        return new LexicalError.UnexpectedLexicalError(String.valueOf(e));
    }

    private static List<String> describe(BitSet chars) {
        // A null set gives an empty list; otherwise each member, in ascending order, becomes one
        // string.
        return chars == null ? Collections.emptyList() : Arrays.stream(chars.toArray()).mapToObj(BaseApexLexer::describe).collect(Collectors.toList());
    }

    private static String describe(int c) {
        // Character.toChars also handles code points above 0xFFFF, giving a two-char string.
        return c == CharStream.EOF ? "<EOF>" : new String(Character.toChars(c));
    }
}
