package apex.common.base;

/**
 * The outcome of a lookup or an add: a value, nothing, or an error message.
 */
public final class Result<T> {
    private static final Result<?> NONE = new Result<>(null, null);

    private final T value;
    private final String error;

    private Result(T value, String error) {
        this.value = value;
        this.error = error;
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> none() {
        return (Result<T>) NONE;
    }

    /**
     * A null value gives the same as {@link #none()}.
     */
    public static <T> Result<T> of(T value) {
        return value == null ? none() : new Result<>(value, null);
    }

    public static <T> Result<T> error(String error) {
        return new Result<>(null, error);
    }

    /**
     * True for a value or an error, i.e. not {@link #none()}: a lookup that found something, if
     * only an ambiguity, ends the search there.
     */
    public boolean hasResult() {
        return value != null || error != null;
    }

    public boolean hasError() {
        return error != null;
    }

    /**
     * True when there is no value, whether or not there is an error.
     */
    public boolean absent() {
        return value == null;
    }

    public T get() {
        return value;
    }

    public String getError() {
        return error;
    }

    /**
     * Throws when this result is an error; used where an error can only be a programming fault.
     */
    public void throwIfError() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }

    @Override
    public String toString() {
        return error != null ? "error: " + error : value != null ? "result: " + value : "none";
    }
}
