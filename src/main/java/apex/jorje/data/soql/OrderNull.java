package apex.jorje.data.soql;

/**
 * Where nulls sort; toString gives the source text, e.g. "NULLS FIRST".
 */
public enum OrderNull {
    NULLS_FIRST,
    NULLS_LAST;

    @Override
    public String toString() {
        return name().replace('_', ' ');
    }
}
