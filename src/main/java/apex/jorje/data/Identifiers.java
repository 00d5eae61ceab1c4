package apex.jorje.data;

/**
 * Makes identifiers for generated code.
 */
public final class Identifiers {
    private Identifiers() {
    }

    /**
     * An identifier with no source location (Locations.NONE).
     */
    public static Identifier newIdentifier(String value) {
        return new Identifier(Locations.NONE, value);
    }
}
