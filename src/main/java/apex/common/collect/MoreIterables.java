package apex.common.collect;

import com.google.common.collect.Iterables;

import java.util.function.Predicate;

/**
 * Iterable helpers taking java.util.function predicates.
 */
public final class MoreIterables {
    private MoreIterables() {
    }

    /**
     * True when every element matches; true for an empty iterable.
     */
    public static <T> boolean ensureAll(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T t : iterable) {
            if (!predicate.test(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some element matches; false for an empty iterable.
     */
    public static <T> boolean ensureAny(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T t : iterable) {
            if (predicate.test(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no element matches; true for an empty iterable.
     */
    public static <T> boolean ensureNone(Iterable<T> iterable, Predicate<? super T> predicate) {
        return !ensureAny(iterable, predicate);
    }

    /**
     * The first element; the iterable must not be empty.
     */
    public static <T> T getFirst(Iterable<T> iterable) {
        return iterable.iterator().next();
    }

    /**
     * The first element, or the default when the iterable is empty.
     */
    public static <T> T getFirst(Iterable<? extends T> iterable, T defaultValue) {
        return Iterables.getFirst(iterable, defaultValue);
    }

    /**
     * The single element; throws when there are none or several.
     */
    public static <T> T getOnlyElement(Iterable<T> iterable) {
        return Iterables.getOnlyElement(iterable);
    }
}
