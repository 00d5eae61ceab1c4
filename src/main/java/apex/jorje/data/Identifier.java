/*
 * Keeps a name's text beside its source location; the same name at two places gives two unequal
 * identifiers.
 */
package apex.jorje.data;

import java.util.Objects;

/**
 * A name as written in the source, with its location.
 */
public final class Identifier extends Node {
    private final String value;

    public Identifier(Location loc, String value) {
        super(loc);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Identifier)) {
            return false;
        }
        Identifier that = (Identifier) o;
        // String equality is case-sensitive, so 'Foo' and 'foo' differ even at the same location.
        return Objects.equals(value, that.value) && Objects.equals(loc, that.loc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, loc);
    }

    @Override
    public String toString() {
        // Gives only the text, with no location, so printing a name shows it as written.
        return value;
    }
}
