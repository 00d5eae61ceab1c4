package apex.jorje.data.ast;

/**
 * A postfix operator; toString gives its source text.
 */
public enum PostfixOp {
    INC("++"),
    DEC("--");

    private final String text;

    PostfixOp(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
