package apex.common.base;

/**
 * Computes a value from an input, typically the type a table belongs to. Implementations may be
 * lazy: see {@link Initializers#memoize}.
 */
@FunctionalInterface
public interface Initializer<R, T> {
    R get(T input);
}
