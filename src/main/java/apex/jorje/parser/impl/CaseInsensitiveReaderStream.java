package apex.jorje.parser.impl;

import org.antlr.runtime.ANTLRStringStream;

/**
 * A character stream that shows the lexer the letters A-Z in lower case, so that keywords match
 * however they are written, while token text (substring) keeps the source as written.
 */
public final class CaseInsensitiveReaderStream extends ANTLRStringStream {

    private CaseInsensitiveReaderStream(String source) {
        super(source);
    }

    public static CaseInsensitiveReaderStream create(String source) {
        return new CaseInsensitiveReaderStream(source);
    }

    @Override
    public int LA(int i) {
        int c = super.LA(i);
        return c >= 'A' && c <= 'Z' ? c + ('a' - 'A') : c;
    }
}
