package apex.common.base;

/**
 * Factories for {@link Initializer}s.
 */
public final class Initializers {
    private Initializers() {
    }

    /**
     * The returned initializer computes its value on the first get and hands the same value back
     * on every later get, whatever the input. Each call makes a fresh cache.
     */
    public static <R, T> Initializer<R, T> memoize(final Initializer<R, T> initializer) {
        return new Initializer<R, T>() {
            private volatile boolean computed;
            private R value;

            @Override
            public R get(T input) {
                if (!computed) {
                    synchronized (this) {
                        if (!computed) {
                            value = initializer.get(input);
                            computed = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    /**
     * Always gives the same value and ignores its input.
     */
    public static <R, T> Initializer<R, T> ofInstance(final R value) {
        return input -> value;
    }
}
