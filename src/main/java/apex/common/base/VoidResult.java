package apex.common.base;

/**
 * Results that carry no value: success, or an error message.
 */
public final class VoidResult {
    private static final Result<Void> SUCCESS = Result.none();

    private VoidResult() {
    }

    public static Result<Void> of() {
        return SUCCESS;
    }

    public static Result<Void> error(String error) {
        return Result.error(error);
    }
}
