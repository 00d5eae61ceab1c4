package apex.common.base;

import java.util.Arrays;

/**
 * Combines the hash codes of several values, nulls allowed.
 */
public final class ObjectHash {
    private ObjectHash() {
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
