package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.Version;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.FailedPredicateException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.MissingTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.UnwantedTokenException;

/**
 * The hand-written part of the generated ApexParser: error collection, locations and the checks
 * its rules call. Syntax errors are recorded as ParseExceptions, never thrown; an error right
 * after a token the lexer could not read is taken as its consequence and not recorded.
 */
public abstract class BaseApexParser extends Parser {
    private final List<ParseException> parseErrors = new ArrayList<>();
    private final List<InternalException> internalErrors = new ArrayList<>();
    private Version version = Version.CURRENT;

    protected BaseApexParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    /**
     * True when the unit is parsed for at least the given version.
     */
    protected boolean since(Version first) {
        return !version.isLessThan(first);
    }

    /**
     * Keeps a failure of the parser itself as an internal error.
     */
    protected void internalError(RuntimeException e) {
        internalErrors.add(InternalException.create("Parser failure", String.valueOf(e), e));
    }

    /**
     * The location from a start token to the last token read.
     */
    protected Location loc(Token start) {
        Token stop = input.LT(-1);
        if (stop == null || stop.getTokenIndex() < start.getTokenIndex()) {
            stop = start;
        }
        return new Location(start.getLine(), start.getCharPositionInLine() + 1, startIndex(start),
                ((CommonToken) stop).getStopIndex() + 1);
    }

    protected Identifier id(Token token) {
        return new Identifier(BaseApexLexer.loc(token), token.getText());
    }

    /**
     * True when the next token is the word, in any case.
     */
    protected boolean isKw(String word) {
        return isKw(1, word);
    }

    protected boolean isKw(int i, String word) {
        return word.equalsIgnoreCase(input.LT(i).getText()) && input.LT(i).getType() != Token.EOF;
    }

    /**
     * Records an error at a token unless the parser is recovering from an earlier one.
     */
    protected void syntaxError(Token token, SyntaxError error) {
        if (state.backtracking == 0 && !state.errorRecovery) {
            state.errorRecovery = true;
            addError(token, error, null);
        }
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        addError(e.token, toSyntaxError(e), e);
    }

    @Override
    public void emitErrorMessage(String msg) {
        internalErrors.add(InternalException.create("Parser message", msg));
    }

    private void addError(Token token, SyntaxError error, Throwable cause) {
        if (!followsLexicalError(token)) {
            Location loc = BaseApexLexer.loc(token);
            parseErrors.add(ParseException.create(new UserError.Syntax(token.getType() == Token.EOF
                    ? new Location(loc.getLine(), loc.getColumn(), loc.getStartIndex(), loc.getStartIndex()) : loc,
                    token.getType() == Token.EOF ? new SyntaxError.UnexpectedEof() : error), cause));
        }
    }

    private boolean followsLexicalError(Token token) {
        TokenSource source = input.getTokenSource();
        BaseApexLexer lexer = source instanceof HiddenTokenDecorator ? ((HiddenTokenDecorator) source).lexer
                : source instanceof BaseApexLexer ? (BaseApexLexer) source : null;
        Token previous = input.LT(-1);
        return lexer != null && lexer.hasErrorBetween(previous == null ? 0 : startIndex(previous), startIndex(token));
    }

    private SyntaxError toSyntaxError(RecognitionException e) {
        String actual = quote(e.token.getText());
        if (e instanceof UnwantedTokenException || e instanceof NoViableAltException
                || e instanceof EarlyExitException || e instanceof FailedPredicateException) {
            return new SyntaxError.UnexpectedToken(actual);
        } else if (e instanceof MissingTokenException) {
            return new SyntaxError.MissingSyntax(actual, describe(((MissingTokenException) e).expecting));
        } else if (e instanceof MismatchedTokenException) {
            int expecting = ((MismatchedTokenException) e).expecting;
            String expected = describe(expecting);
            return expecting == ApexParser.RPAREN || expecting == ApexParser.RBRACE || expecting == ApexParser.RBRACK
                    ? new SyntaxError.UnmatchedSyntax(actual, expected) : new SyntaxError.MismatchedSyntax(actual, expected);
        } else if (e instanceof MismatchedSetException) {
            return new SyntaxError.MismatchedSyntax(actual, String.valueOf(((MismatchedSetException) e).expecting));
        }
        return new SyntaxError.UnexpectedSyntaxError(String.valueOf(e));
    }

    /**
     * A token type as it is written, e.g. ';' or 'class', or its name for identifiers and literals.
     */
    private String describe(int type) {
        String name = getTokenNames()[type];
        return name;
    }

    private static int startIndex(Token token) {
        return ((CommonToken) token).getStartIndex();
    }

    private static String quote(String text) {
        return "'" + text + "'";
    }
}
