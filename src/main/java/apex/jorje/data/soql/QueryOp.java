package apex.jorje.data.soql;

/**
 * A comparison operator of a query condition; toString gives its source text.
 */
public enum QueryOp {
    EQUAL("="),
    NOT_EQUAL("!="),
    ALT_NOT_EQUAL("<>"),
    LESS_THAN("<"),
    LESS_THAN_EQUAL("<="),
    GREATER_THAN(">"),
    GREATER_THAN_EQUAL(">="),
    LIKE("LIKE"),
    IN("IN"),
    NOT_IN("NOT IN"),
    INCLUDES("INCLUDES"),
    EXCLUDES("EXCLUDES");

    private final String text;

    QueryOp(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
