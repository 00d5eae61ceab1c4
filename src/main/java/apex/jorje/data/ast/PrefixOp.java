/*
 * Prefix operators, each keeping the source text that its toString returns.
 */
package apex.jorje.data.ast;

/**
 * A prefix operator; toString gives its source text.
 */
public enum PrefixOp {
    POSITIVE("+"),
    NEGATIVE("-"),
    NOT("!"),
    INC("++"),
    DEC("--");

    private final String text;

    PrefixOp(String text) {
        this.text = text;
    }

    /**
     * True only for INC and DEC, the two prefix operators that change their operand.
     */
    public boolean isIncOrDec() {
        return this == INC || this == DEC;
    }

    @Override
    public String toString() {
        return text;
    }
}
