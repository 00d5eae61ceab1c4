/*
 * Hamcrest matcher that checks a Guava Multimap for one key whose values match. It adapts the
 * multimap to a map from keys to value collections and delegates to IsMapContaining.
 */
package apex.jorje.semantic.matchers;

import com.google.common.collect.Multimap;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.collection.IsMapContaining;
import org.hamcrest.core.IsEqual;

public class IsMultiMapContaining<K, V> extends TypeSafeDiagnosingMatcher<Multimap<? extends K, ? extends V>> {
    private final IsMapContaining matcher;

    private IsMultiMapContaining(Matcher<? extends K> keyMatcher, Matcher<Iterable<? extends V>> valueMatcher) {
        this.matcher = new IsMapContaining(keyMatcher, valueMatcher);
    }

    @SafeVarargs
    public static <K, V> IsMultiMapContaining<K, V> hasMultiEntry(K key, V... values) {
        // containsInAnyOrder needs every given value and no extra one, so key k with values a and
        // b matches hasMultiEntry(k, b, a) but not hasMultiEntry(k, a).
        return new IsMultiMapContaining<>(IsEqual.equalTo(key), Matchers.containsInAnyOrder(values));
    }

    protected boolean matchesSafely(Multimap<? extends K, ? extends V> item, Description mismatchDescription) {
        mismatchDescription.appendText("multimap with ");
        // asMap presents each key's values as one collection, which lets the iterable value
        // matcher apply to them.
        this.matcher.describeMismatchSafely(item.asMap(), mismatchDescription);
        return this.matcher.matchesSafely(item.asMap());
    }

    public void describeTo(Description description) {
        description.appendText("multimap with ");
        this.matcher.describeTo(description);
    }
}
