package apex.jorje.semantic.common.iterable;

import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * Joins lists into strings with fewer intermediate objects than a stream would make.
 */
public final class LessStrings {
    private LessStrings() {
    }

    /**
     * Prefix, the items separated by separator, then suffix; the builder is sized from the parts.
     * An empty list gives prefix + suffix, e.g. "()".
     */
    public static <T> String toStringWithSizing(
            List<? extends T> items,
            Function<? super T, String> function,
            String separator,
            String prefix,
            String suffix) {
        String[] parts = new String[items.size()];
        int size = prefix.length() + suffix.length() + Math.max(0, parts.length - 1) * separator.length();
        for (int i = 0; i < parts.length; i++) {
            parts[i] = function.apply(items.get(i));
            size += parts[i].length();
        }
        StringBuilder builder = new StringBuilder(size).append(prefix);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.append(suffix).toString();
    }

    /**
     * Adds each item to the joiner and returns its text, e.g. "$$lA$$cB$$r".
     */
    public static String toString(List<String> items, StringJoiner joiner) {
        return toString(items, Function.identity(), joiner);
    }

    public static <T> String toString(List<? extends T> items, Function<? super T, String> function, StringJoiner joiner) {
        for (T item : items) {
            joiner.add(function.apply(item));
        }
        return joiner.toString();
    }
}
