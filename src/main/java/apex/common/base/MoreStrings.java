package apex.common.base;

import java.util.Locale;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * String helpers and joining collectors.
 */
public final class MoreStrings {
    public static final Collector<CharSequence, ?, String> ON_NEW_LINE = Collectors.joining("\n");
    public static final Collector<CharSequence, ?, String> ON_COMMA_AND_SPACE = Collectors.joining(", ");
    /** Joins as "(a, b)". */
    public static final Collector<CharSequence, ?, String> ON_COMMA_AND_SPACE_ENCLOSING_PARENTHESISES =
        Collectors.joining(", ", "(", ")");
    /** Joins as "{a, b}", e.g. the body of {@code Map<String, Integer>{'a' => 1}}. */
    public static final Collector<CharSequence, ?, String> ON_COMMA_AND_SPACE_ENCLOSING_CURLY_BRACES =
        Collectors.joining(", ", "{", "}");

    private MoreStrings() {
    }

    /**
     * Null-safe: two nulls are equal, a null and a string are not.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The hash of the lower-cased string, so strings equal ignoring case hash alike.
     */
    public static int lowerCaseHashCode(String s) {
        return s == null ? 0 : s.toLowerCase(Locale.ROOT).hashCode();
    }
}
