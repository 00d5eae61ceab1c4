package apex.jorje.data.ast;

/**
 * The kind of an Apex literal. The value held by Expr.LiteralExpr is a String for STRING (its value,
 * escape sequences decoded), an Integer, Long, Double or BigDecimal for the numbers, a Boolean for
 * TRUE and FALSE, and null for NULL.
 */
public enum LiteralType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    DECIMAL,
    TRUE,
    FALSE,
    NULL
}
