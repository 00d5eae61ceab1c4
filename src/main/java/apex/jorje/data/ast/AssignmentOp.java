/*
 * Lists each assignment operator with its source text, which toString returns so an operator
 * prints as written, e.g. ADDITION_EQUALS prints +=.
 */
package apex.jorje.data.ast;

/**
 * An assignment operator; toString gives its source text.
 */
public enum AssignmentOp {
    EQUALS("="),
    ADDITION_EQUALS("+="),
    SUBTRACTION_EQUALS("-="),
    MULTIPLICATION_EQUALS("*="),
    DIVISION_EQUALS("/="),
    MODULO_EQUALS("%="),
    AND_EQUALS("&="),
    OR_EQUALS("|="),
    XOR_EQUALS("^="),
    LEFT_SHIFT_EQUALS("<<="),
    RIGHT_SHIFT_EQUALS(">>="),
    UNSIGNED_RIGHT_SHIFT_EQUALS(">>>=");

    private final String text;

    AssignmentOp(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // name() still gives the constant's name, e.g. ADDITION_EQUALS, where that is needed
        // instead.
        return text;
    }
}
