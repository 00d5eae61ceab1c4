package apex.jorje.semantic.matchers;

import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.MoreLists;

import java.util.List;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

public final class ErrorMatchers {
    private ErrorMatchers() {
    }

    public static IsMultiMapWithValues<CompilationException> containsMultiErrors(String... expected) {
        return containsMultiErrors(MoreLists.asImmutableList(expected));
    }

    /**
     * Matches a multimap whose values, across all keys, are exactly these messages in this order.
     * Locations are ignored.
     */
    public static IsMultiMapWithValues<CompilationException> containsMultiErrors(List<String> expected) {
        return IsMultiMapWithValues.hasMultiValues(containsErrors(expected));
    }

    public static Matcher<Iterable<? extends CompilationException>> containsErrors(String... expected) {
        return containsErrors(MoreLists.asImmutableList(expected));
    }

    /**
     * contains requires the same number of errors and the same order. Each message must equal
     * getError exactly. No messages match no errors (contains itself takes at least one).
     */
    public static Matcher<Iterable<? extends CompilationException>> containsErrors(List<String> expected) {
        if (expected.isEmpty()) {
            return Matchers.emptyIterable();
        }
        return Matchers.contains(expected.stream().map(IsCompilationException::error).collect(MoreLists.toImmutableList()));
    }
}
