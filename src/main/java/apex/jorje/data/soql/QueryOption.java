package apex.jorje.data.soql;

/**
 * FOR UPDATE or ALL ROWS; toString gives the source text.
 */
public enum QueryOption {
    FOR_UPDATE,
    ALL_ROWS;

    @Override
    public String toString() {
        return name().replace('_', ' ');
    }
}
