package apex.jorje.data.ast;

/**
 * An arithmetic, shift or bitwise operator; toString gives its source text.
 */
public enum BinaryOp {
    ADDITION("+"),
    SUBTRACTION("-"),
    MULTIPLICATION("*"),
    DIVISION("/"),
    MODULO("%"),
    LEFT_SHIFT("<<"),
    RIGHT_SHIFT(">>"),
    UNSIGNED_RIGHT_SHIFT(">>>"),
    BITWISE_AND("&"),
    BITWISE_OR("|"),
    BITWISE_XOR("^");

    private final String text;

    BinaryOp(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
