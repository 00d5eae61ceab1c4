/*
 * Hamcrest FeatureMatcher that reads the total size of a Multimap and checks it with an integer
 * matcher.
 */
package apex.jorje.semantic.matchers;

import com.google.common.collect.Multimap;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.core.IsEqual;

public class IsMultiMapWithSize<K, V> extends FeatureMatcher<Multimap<? extends K, ? extends V>, Integer> {
    private IsMultiMapWithSize(Matcher<? super Integer> subMatcher) {
        super(subMatcher, "a multi map with size", "multi map size");
    }

    public static <K, V> Matcher<Multimap<? extends K, ? extends V>> aMultiMapWithSize(Matcher<? super Integer> sizeMatcher) {
        return new IsMultiMapWithSize<>(sizeMatcher);
    }

    public static <K, V> Matcher<Multimap<? extends K, ? extends V>> aMultiMapWithSize(int size) {
        return aMultiMapWithSize(IsEqual.equalTo(size));
    }

    public static <K, V> Matcher<Multimap<? extends K, ? extends V>> anEmptyMultiMap() {
        // Empty means no key-value pairs at all.
        return aMultiMapWithSize(IsEqual.equalTo(0));
    }

    protected Integer featureValueOf(Multimap<? extends K, ? extends V> actual) {
        // Multimap size counts key-value pairs, not keys, so one key with three values gives 3.
        return actual.size();
    }
}
