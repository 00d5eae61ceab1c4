package apex.jorje.data.soql;

/**
 * ASC or DESC; the name is the source text.
 */
public enum OrderDirection {
    ASC,
    DESC
}
