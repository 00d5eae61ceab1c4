/*
 * Hamcrest matcher that checks all values of a Multimap, gathered across every key, against one
 * iterable matcher while ignoring the keys.
 */
package apex.jorje.semantic.matchers;

import com.google.common.collect.Multimap;

import java.util.Collection;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;

public class IsMultiMapWithValues<V> extends TypeSafeDiagnosingMatcher<Multimap<?, V>> {
    private final Matcher<Iterable<? extends V>> matcher;

    private IsMultiMapWithValues(Matcher<Iterable<? extends V>> matcher) {
        this.matcher = matcher;
    }

    @SafeVarargs
    public static <V> IsMultiMapWithValues<V> hasMultiValues(V... values) {
        // contains demands the same count and the same order, and that order follows the iteration
        // order of the multimap's values().
        return hasMultiValues(Matchers.contains(values));
    }

    @SafeVarargs
    public static <V> IsMultiMapWithValues<V> hasMultiValues(Matcher<V>... values) {
        return hasMultiValues(Matchers.contains(values));
    }

    public static <V> IsMultiMapWithValues<V> hasMultiValues(Matcher<Iterable<? extends V>> matcher) {
        return new IsMultiMapWithValues<>(matcher);
    }

    protected boolean matchesSafely(Multimap<?, V> item, Description mismatchDescription) {
        // values() flattens the entries of every key, so an equal value stored under two keys
        // counts twice.
        Collection<V> values = item.values();
        mismatchDescription.appendText("multimap with values ");
        this.matcher.describeMismatch(values, mismatchDescription);
        return this.matcher.matches(values);
    }

    public void describeTo(Description description) {
        description.appendText("multimap with values ");
        this.matcher.describeTo(description);
    }
}
