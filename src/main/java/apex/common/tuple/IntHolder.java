package apex.common.tuple;

/**
 * A mutable int, e.g. a counter kept on a stack.
 */
public final class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
