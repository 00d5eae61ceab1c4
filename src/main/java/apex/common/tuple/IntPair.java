/*
 * Holds two ints as an unchanging value, so pairs built from the same numbers are equal and hash
 * alike and can be used as map keys.
 */
package apex.common.tuple;

/**
 * An immutable pair of ints, usable as a map key.
 */
public final class IntPair {
    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntPair)) {
            return false;
        }
        IntPair that = (IntPair) o;
        return first == that.first && second == that.second;
    }

    @Override
    public int hashCode() {
        // E.g. (1, 2) hashes to 31 + 2 = 33, while (0, 31) and (1, 0) both hash to 31 and are told
        // apart only by equals.
        return 31 * first + second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
