package apex.jorje.parser.impl;

import java.util.NavigableMap;
import java.util.TreeMap;

import org.antlr.runtime.Token;

/**
 * Passes on the tokens of a lexer and keeps every comment it reads, keyed by the comment's start
 * index in the source.
 */
public class HiddenTokenDecorator implements TokenSourceDecorator {
    final ApexLexer lexer;
    private final NavigableMap<Integer, HiddenToken> hiddenTokens = new TreeMap<>();

    public HiddenTokenDecorator(ApexLexer lexer) {
        this.lexer = lexer;
    }

    @Override
    public Token nextToken() {
        Token token = lexer.nextToken();
        if (token.getType() == ApexLexer.COMMENT) {
            HiddenToken hidden = new HiddenToken(BaseApexLexer.loc(token), token.getText());
            hiddenTokens.put(hidden.loc.getStartIndex(), hidden);
        }
        return token;
    }

    @Override
    public String getSourceName() {
        return lexer.getSourceName();
    }

    @Override
    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return hiddenTokens;
    }
}
