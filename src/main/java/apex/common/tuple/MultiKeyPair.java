/*
 * Wraps two objects, either of which may be null, in a key compared and hashed by value. The
 * private constructor leaves multiKey as the only way to build one.
 */
package apex.common.tuple;

import java.util.Objects;

/**
 * A map key made of two values, equal when both values are equal.
 */
public final class MultiKeyPair {
    private final Object first;
    private final Object second;

    private MultiKeyPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public static MultiKeyPair multiKey(Object first, Object second) {
        return new MultiKeyPair(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiKeyPair)) {
            return false;
        }
        MultiKeyPair that = (MultiKeyPair) o;
        // Order matters: multiKey(a, b) and multiKey(b, a) are different keys unless a equals b.
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        // Equal keys hash alike because both members feed the same Objects.hash. A member's own
        // hash must not change while the key is in a map.
        return Objects.hash(first, second);
    }
}
