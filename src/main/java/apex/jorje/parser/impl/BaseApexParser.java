package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.DataCategoryOperator;
import apex.jorje.data.soql.Geolocation;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.services.Version;
import apex.jorje.services.datetimes.DateTimeFormats;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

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
 * The hand-written part of the generated ApexParser: error collection, locations, literal values
 * and the node building its rules call. Syntax errors are recorded as ParseExceptions, never
 * thrown; an error at the token right after one the lexer could not read is taken as its
 * consequence and not recorded.
 */
public abstract class BaseApexParser extends Parser {
    /**
     * Words that end a query expression, so they are never read as an alias.
     */
    private static final Set<String> QUERY_WORDS = Set.of("all", "and", "asc", "bind", "desc", "else", "end",
            "excludes", "first", "from", "group", "having", "in", "includes", "last", "like", "limit", "not", "nulls",
            "offset", "or", "order", "returning", "then", "typeof", "using", "when", "where", "with");

    /**
     * The text of the punctuation tokens, by token name, for messages.
     */
    private static final Map<String, String> SYMBOLS = Splitter.on(' ').withKeyValueSeparator("->").split(
            "LPAREN->( RPAREN->) LBRACE->{ RBRACE->} LBRACK->[ RBRACK->] SEMI->; COMMA->, DOT->. COLON->: ASSIGN->= GT->> LT->< AT->@");

    private final List<ParseException> parseErrors = new ArrayList<>();
    private final List<InternalException> internalErrors = new ArrayList<>();
    /**
     * The index of the token of the last error recorded. A decision that looks ahead reports at a
     * later token than the one it recovers at, so the parser can reach that token again and fail
     * on it once more: that second error is not recorded.
     */
    private int lastErrorToken = -1;
    private Version version = Version.CURRENT;

    protected BaseApexParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * The version the source is written for; syntax added later is an error in older versions.
     */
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
     * Keeps a failure of the parser itself as an internal error.
     */
    protected void internalError(RuntimeException e) {
        internalErrors.add(InternalException.create("Parser failure", String.valueOf(e), e));
    }

    protected static <T> void add(List<T> list, T item) {
        if (item != null) {
            list.add(item);
        }
    }

    /**
     * The location from a start token to the last token read.
     */
    protected Location loc(Token start) {
        Token stop = input.LT(-1);
        if (stop != null && stop.getType() == Token.EOF && stop.getTokenIndex() > start.getTokenIndex()) {
            stop = input.LT(-2);
        }
        if (stop == null || stop.getTokenIndex() < start.getTokenIndex()) {
            stop = start;
        }
        return new Location(start.getLine(), start.getCharPositionInLine() + 1, startIndex(start),
                stop.getType() == Token.EOF ? startIndex(stop) : ((CommonToken) stop).getStopIndex() + 1);
    }

    /**
     * The source text from a start token to the last token read.
     */
    protected String text(Token start) {
        return input.toString(start, input.LT(-1));
    }

    protected Identifier id(Token token) {
        return new Identifier(BaseApexLexer.loc(token), token.getText());
    }

    /**
     * True when the i-th next token is the word, in any letter case.
     */
    protected boolean isKw(String word) {
        return isKw(1, word);
    }

    protected boolean isKw(int i, String word) {
        return input.LA(i) != Token.EOF && word.equalsIgnoreCase(input.LT(i).getText());
    }

    /**
     * Reports a word read where another was expected.
     */
    protected void expectWord(Token token, String expected) {
        if (token != null && !expected.equalsIgnoreCase(token.getText())) {
            syntaxError(token, new SyntaxError.MismatchedSyntax(quote(token.getText()), quote(expected)));
        }
    }

    /**
     * Reports an operator that the version of the source does not have yet.
     */
    protected void since(Token operator, Version first) {
        if (version.isLessThan(first)) {
            syntaxError(operator, new SyntaxError.UnexpectedToken(quote(operator.getText())));
        }
    }

    /**
     * True when the next n tokens are adjacent '>' not followed by another adjacent one: n = 1 is
     * the comparison, 2 and 3 the shifts.
     */
    protected boolean gts(int n) {
        for (int i = 1; i <= n; i++) {
            if (input.LA(i) != ApexLexer.GT || i > 1 && !adjacent(i - 1)) {
                return false;
            }
        }
        return input.LA(n + 1) != ApexLexer.GT && input.LA(n + 1) != ApexLexer.GE || !adjacent(n);
    }

    private boolean adjacent(int i) {
        return ((CommonToken) input.LT(i)).getStopIndex() + 1 == startIndex(input.LT(i + 1));
    }

    /**
     * True when the next token is a name that can alias a query object or column.
     */
    protected boolean isAlias() {
        return input.LA(1) == ApexLexer.IDENTIFIER
                && !QUERY_WORDS.contains(input.LT(1).getText().toLowerCase(Locale.ROOT));
    }

    /**
     * True when WITH is followed by a field name and '=' (WITH name = value).
     */
    protected boolean withValueAhead() {
        int i = 2;
        while (input.LA(i + 1) == ApexLexer.DOT) {
            i += 2;
        }
        return input.LA(i + 1) == ApexLexer.ASSIGN;
    }

    /**
     * True when the next token is a currency amount such as USD100 (or USD100.50 with what follows).
     */
    protected boolean isCurrency() {
        return input.LA(1) == ApexLexer.IDENTIFIER && input.LT(1).getText().matches("[A-Za-z]{3}[0-9]+");
    }

    /**
     * The value of an Apex literal token; a number out of range or a bad escape is an error.
     */
    protected Expr literal(Token token) {
        Location loc = BaseApexLexer.loc(token);
        String text = token.getText();
        switch (token.getType()) {
            case ApexLexer.STRING_LITERAL:
                return new Expr.LiteralExpr(loc, LiteralType.STRING, unescape(token));
            case ApexLexer.INTEGER_LITERAL:
                return new Expr.LiteralExpr(loc, LiteralType.INTEGER, integer(token));
            case ApexLexer.LONG_LITERAL:
                return new Expr.LiteralExpr(loc, LiteralType.LONG, parse(token, () -> Long.valueOf(withoutSuffix(text)),
                        new SyntaxError.IllegalLongLiteral()));
            case ApexLexer.DOUBLE_LITERAL:
                Double value = parse(token, () -> Double.valueOf(withoutSuffix(text)), new SyntaxError.IllegalDoubleLiteral());
                if (value != null && value.isInfinite()) {
                    syntaxError(token, new SyntaxError.IllegalDoubleLiteral());
                }
                return new Expr.LiteralExpr(loc, LiteralType.DOUBLE, value);
            case ApexLexer.DECIMAL_LITERAL:
                return new Expr.LiteralExpr(loc, LiteralType.DECIMAL, parse(token, () -> new BigDecimal(text),
                        new SyntaxError.IllegalDecimalLiteral()));
            case ApexLexer.TRUE:
                return new Expr.LiteralExpr(loc, LiteralType.TRUE, Boolean.TRUE);
            case ApexLexer.FALSE:
                return new Expr.LiteralExpr(loc, LiteralType.FALSE, Boolean.FALSE);
            default:
                return new Expr.LiteralExpr(loc, LiteralType.NULL, null);
        }
    }

    protected Integer integer(Token token) {
        return parse(token, () -> Integer.valueOf(token.getText()), new SyntaxError.IllegalIntegerLiteral());
    }

    /**
     * The value of a number in a query or an annotation: an Integer, a Long or a BigDecimal. A whole
     * number is held by the first of these that it fits.
     */
    protected Number number(boolean negative, Token token) {
        String text = (negative ? "-" : "") + token.getText();
        switch (token.getType()) {
            case ApexLexer.INTEGER_LITERAL:
                BigInteger whole = new BigInteger(text);
                return whole.bitLength() < Integer.SIZE ? (Number) whole.intValue()
                        : whole.bitLength() < Long.SIZE ? (Number) whole.longValue() : new BigDecimal(whole);
            case ApexLexer.LONG_LITERAL:
                return parse(token, () -> Long.valueOf(withoutSuffix(text)), new SyntaxError.IllegalLongLiteral());
            default:
                return parse(token, () -> new BigDecimal(withoutSuffix(text)), new SyntaxError.IllegalDecimalLiteral());
        }
    }

    private <T> T parse(Token token, Supplier<T> parser, SyntaxError error) {
        try {
            return parser.get();
        } catch (NumberFormatException e) {
            syntaxError(token, error);
            return null;
        }
    }

    private static String withoutSuffix(String text) {
        return text.replaceAll("[dDlL]$", "");
    }

    /**
     * The text between the quotes of a string token, as written.
     */
    protected static String quoted(Token token) {
        String text = token.getText();
        return text.substring(1, text.length() > 1 && text.endsWith("'") ? text.length() - 1 : text.length());
    }

    /**
     * The value of a string literal: escape sequences decoded, a bad one reported.
     */
    private String unescape(Token token) {
        String text = quoted(token);
        StringBuilder value = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                value.append(c);
                continue;
            }
            char next = text.charAt(++i);
            int escape = "btnfr\"'\\".indexOf(next);
            if (escape >= 0) {
                value.append("\b\t\n\f\r\"'\\".charAt(escape));
            } else if (next == 'u' && i + 4 < text.length() && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
                value.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                syntaxError(token, new SyntaxError.IllegalStringLiteral(
                        text.substring(i - 1, Math.min(text.length(), next == 'u' ? i + 5 : i + 1))));
            }
        }
        return value.toString();
    }

    /**
     * A date, date-time or time literal; null when the lexer found it invalid.
     */
    protected QueryLiteral dateTime(Token token) {
        Location loc = BaseApexLexer.loc(token);
        String text = token.getText();
        try {
            switch (token.getType()) {
                case ApexLexer.DATE_LITERAL:
                    return new QueryLiteral.QueryDate(loc, DateTimeFormats.fromDate(text));
                case ApexLexer.DATETIME_LITERAL:
                    return new QueryLiteral.QueryDateTime(loc, DateTimeFormats.fromDateTime(text));
                default:
                    return new QueryLiteral.QueryTime(loc, DateTimeFormats.fromTime(text));
            }
        } catch (DateTimeException e) {
            return null;
        }
    }

    protected VersionRef structuredVersion(Token token) {
        String[] parts = token.getText().split("\\.");
        Integer major = parse(token, () -> Integer.valueOf(parts[0]), new SyntaxError.IllegalIntegerLiteral());
        Integer minor = parse(token, () -> Integer.valueOf(parts[1]), new SyntaxError.IllegalIntegerLiteral());
        return major == null || minor == null ? null
                : new VersionRef.StructuredVersion(BaseApexLexer.loc(token), major, minor);
    }

    /**
     * The constant whose source text (toString) is the given text, in any letter case, e.g. the
     * trigger event "before insert" or the query operator "LIKE"; else an error at the token.
     */
    protected <E> E constant(E[] values, Token at, String text) {
        for (E value : values) {
            if (value.toString().equalsIgnoreCase(text)) {
                return value;
            }
        }
        syntaxError(at, new SyntaxError.UnexpectedToken(quote(text)));
        return null;
    }

    /**
     * A PropertyGetter or PropertySetter, by the accessor's word.
     */
    protected Object accessor(Location loc, List<Modifier> modifiers, Token word, Optional<Stmnt> body) {
        if ("get".equalsIgnoreCase(word.getText())) {
            return new PropertyGetter(loc, modifiers, body);
        } else if ("set".equalsIgnoreCase(word.getText())) {
            return new PropertySetter(loc, modifiers, body);
        }
        syntaxError(word, new SyntaxError.MismatchedSyntax(quote(word.getText()), "'get'"));
        return null;
    }

    protected DataCategoryOperator dataCategoryOperator(Token word) {
        Location loc = BaseApexLexer.loc(word);
        switch (word.getText().toLowerCase(Locale.ROOT)) {
            case "at":
                return new DataCategoryOperator.DataCategoryAt(loc);
            case "above":
                return new DataCategoryOperator.DataCategoryAbove(loc);
            case "below":
                return new DataCategoryOperator.DataCategoryBelow(loc);
            case "above_or_below":
                return new DataCategoryOperator.DataCategoryAboveOrBelow(loc);
            default:
                syntaxError(word, new SyntaxError.UnexpectedToken(quote(word.getText())));
                return null;
        }
    }

    /**
     * GEOLOCATION(latitude, longitude), or GEOLOCATION(:expr) for a bound location.
     */
    protected Geolocation geolocation(Location loc, NumberClause latitude, NumberClause longitude) {
        if (longitude != null) {
            return new Geolocation.GeolocationLiteral(loc, latitude, longitude);
        } else if (latitude instanceof NumberClause.NumberExpr) {
            return new Geolocation.GeolocationExpr(loc, ((NumberClause.NumberExpr) latitude).expr);
        }
        syntaxError(input.LT(-1), new SyntaxError.MissingSyntax(quote(input.LT(-1).getText()), "','"));
        return null;
    }

    /**
     * new type(arguments): List, Set and Map with type arguments take at most one argument. A type
     * that could not be read gives null.
     */
    protected NewObject newObject(Location loc, TypeRef type, List<Expr> arguments) {
        if (type == null) {
            return null;
        }
        String collection = collectionName(type);
        if (collection == null) {
            return new NewObject.NewStandard(loc, type, arguments);
        }
        if (arguments.size() > 1) {
            syntaxError(input.LT(-1), new SyntaxError.UnexpectedSyntaxError(type + " takes at most one argument"));
        }
        Optional<Expr> argument = arguments.stream().findFirst();
        List<TypeRef> types = type.getTypeArguments();
        switch (collection) {
            case "list":
                return new NewObject.NewListInit(loc, types, argument);
            case "set":
                return new NewObject.NewSetInit(loc, types, argument);
            default:
                return new NewObject.NewMapInit(loc, types, argument);
        }
    }

    /**
     * new type{values} for List and Set, new type{key => value, ..} for Map; null for a type that
     * could not be read.
     */
    protected NewObject collectionLiteral(Location loc, TypeRef type, List<Expr> values, List<MapLiteralKeyValue> pairs) {
        if (type == null) {
            return null;
        }
        String collection = collectionName(type);
        boolean isMap = "map".equals(collection);
        if (collection == null || (isMap ? !values.isEmpty() : !pairs.isEmpty())) {
            syntaxError(input.LT(-1), new SyntaxError.UnexpectedSyntaxError(type + "{..}"));
            return null;
        }
        List<TypeRef> types = type.getTypeArguments();
        return isMap ? new NewObject.NewMapLiteral(loc, types, pairs)
                : "list".equals(collection) ? new NewObject.NewListLiteral(loc, types, values)
                : new NewObject.NewSetLiteral(loc, types, values);
    }

    /**
     * list, set or map for a one-name collection type with type arguments, else null.
     */
    private static String collectionName(TypeRef type) {
        String name = type.getNames().size() == 1 ? type.getNames().get(0).getValue().toLowerCase(Locale.ROOT) : "";
        return !type.getTypeArguments().isEmpty() && Set.of("list", "set", "map").contains(name) ? name : null;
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

    private void addError(Token token, SyntaxError error, Throwable cause) {
        if (followsLexicalError(token) || token.getTokenIndex() == lastErrorToken) {
            return;
        }
        lastErrorToken = token.getTokenIndex();
        Location loc = BaseApexLexer.loc(token);
        parseErrors.add(ParseException.create(token.getType() == Token.EOF
                ? new UserError.Syntax(new Location(loc.getLine(), loc.getColumn(), loc.getStartIndex(),
                        loc.getStartIndex()), new SyntaxError.UnexpectedEof())
                : new UserError.Syntax(loc, error), cause));
    }

    private boolean followsLexicalError(Token token) {
        TokenSource source = input.getTokenSource();
        BaseApexLexer lexer = source instanceof HiddenTokenDecorator ? ((HiddenTokenDecorator) source).lexer
                : source instanceof BaseApexLexer ? (BaseApexLexer) source : null;
        int previous = token.getTokenIndex() - 1;
        while (previous > 0 && input.get(previous).getChannel() != Token.DEFAULT_CHANNEL) {
            previous--;
        }
        return lexer != null
                && lexer.hasErrorBetween(previous < 0 ? 0 : startIndex(input.get(previous)), startIndex(token));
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
            return expecting == ApexLexer.RPAREN || expecting == ApexLexer.RBRACE || expecting == ApexLexer.RBRACK
                    ? new SyntaxError.UnmatchedSyntax(actual, expected) : new SyntaxError.MismatchedSyntax(actual, expected);
        } else if (e instanceof MismatchedSetException) {
            return new SyntaxError.UnexpectedToken(actual);
        }
        return new SyntaxError.UnexpectedSyntaxError(String.valueOf(e));
    }

    /**
     * A token type as it is written, e.g. ';' or 'class'.
     */
    private String describe(int type) {
        String name = type == Token.EOF ? "<EOF>" : getTokenNames()[type];
        String symbol = SYMBOLS.get(name);
        return symbol != null ? quote(symbol) : name.matches("[A-Z]+") && !name.equals("IDENTIFIER")
                ? quote(name.toLowerCase(Locale.ROOT)) : name;
    }

    private static int startIndex(Token token) {
        return ((CommonToken) token).getStartIndex();
    }

    private static String quote(String text) {
        return "'" + text + "'";
    }

    /**
     * Builds a chain of names, calls and indexes left to right, e.g. a.b.c(1)[0]?.d: dotted names
     * gather into one VariableExpr or MethodCallExpr on the expression before them.
     */
    protected final class Chain {
        private final Token start;
        private Optional<Expr> target;
        private boolean safeNav;
        private final List<Identifier> names = new ArrayList<>();

        Chain(Token start, Expr first) {
            this.start = start;
            this.target = Optional.ofNullable(first);
        }

        Chain(Token start, Token firstName) {
            this.start = start;
            this.target = Optional.empty();
            names.add(id(firstName));
        }

        void name(Token name, boolean isSafeNav) {
            if (isSafeNav) {
                flush();
                safeNav = true;
            }
            names.add(id(name));
        }

        void call(List<Expr> arguments) {
            if (names.isEmpty()) {
                syntaxError(input.LT(-1), new SyntaxError.UnexpectedToken("'('"));
                return;
            }
            target = Optional.of(new Expr.MethodCallExpr(loc(start), target, safeNav, new ArrayList<>(names), arguments));
            names.clear();
            safeNav = false;
        }

        void index(Expr index) {
            flush();
            target = Optional.of(new Expr.ArrayExpr(loc(start), expr(), index));
        }

        Expr expr() {
            flush();
            return target.orElse(null);
        }

        private void flush() {
            if (!names.isEmpty()) {
                target = Optional.of(new Expr.VariableExpr(locToLastName(), target, safeNav, new ArrayList<>(names)));
                names.clear();
                safeNav = false;
            }
        }

        /**
         * The chain so far ends at its last name, which may lie before the token just read.
         */
        private Location locToLastName() {
            Identifier name = names.get(names.size() - 1);
            Location from = loc(start);
            return new Location(from.getLine(), from.getColumn(), from.getStartIndex(), name.getLoc().getEndIndex());
        }
    }
}
