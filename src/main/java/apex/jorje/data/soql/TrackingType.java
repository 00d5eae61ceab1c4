package apex.jorje.data.soql;

/**
 * FOR VIEW or FOR REFERENCE; toString gives the source text.
 */
public enum TrackingType {
    FOR_VIEW,
    FOR_REFERENCE;

    @Override
    public String toString() {
        return name().replace('_', ' ');
    }
}
