package apex.common.tuple;

/**
 * A mutable boolean, for flags set from inside lambdas and anonymous classes.
 */
public final class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
