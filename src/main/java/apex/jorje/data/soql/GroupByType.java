package apex.jorje.data.soql;

/**
 * GROUP BY ROLLUP(..) or CUBE(..); the name is the source text.
 */
public enum GroupByType {
    ROLLUP,
    CUBE
}
