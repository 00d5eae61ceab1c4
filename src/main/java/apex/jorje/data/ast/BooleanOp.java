package apex.jorje.data.ast;

/**
 * A comparison or logical operator; toString gives its source text. "<>" is kept apart from "!="
 * so that it prints back as written.
 */
public enum BooleanOp {
    DOUBLE_EQUAL("=="),
    NOT_EQUAL("!="),
    ALT_NOT_EQUAL("<>"),
    TRIPLE_EQUAL("==="),
    NOT_TRIPLE_EQUAL("!=="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_THAN_EQUAL("<="),
    GREATER_THAN_EQUAL(">="),
    AND("&&"),
    OR("||");

    private final String text;

    BooleanOp(String text) {
        this.text = text;
    }

    /**
     * True for the comparisons, false for && and ||.
     */
    public boolean isComparison() {
        return this != AND && this != OR;
    }

    @Override
    public String toString() {
        return text;
    }
}
