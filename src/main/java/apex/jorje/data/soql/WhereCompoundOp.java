package apex.jorje.data.soql;

/**
 * Joins the conditions of a WhereCompoundExpr; the name is the source text.
 */
public enum WhereCompoundOp {
    AND,
    OR
}
