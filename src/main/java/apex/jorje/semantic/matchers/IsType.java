/*
 * Hamcrest matcher that compares a TypeInfo with an expected type through TypeInfoEquivalence.
 * Factories cover a single type, an expectation that may be null and becomes a null matcher, and
 * an ordered list of types. Mismatch text reports the found type's class and value when it is
 * resolved, or only that it was unresolved.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.MoreLists;

import java.util.Arrays;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;

public class IsType extends TypeSafeDiagnosingMatcher<TypeInfo> {
    private final TypeInfo expected;

    private IsType(TypeInfo expected) {
        this.expected = expected;
    }

    public static Matcher<TypeInfo> isType(TypeInfo expected) {
        return new IsType(expected);
    }

    public static Matcher<TypeInfo> isTypeOrNull(TypeInfo expected) {
        // A null expectation yields nullValue, since describeTo would dereference expected.
        return expected == null ? Matchers.nullValue(TypeInfo.class) : new IsType(expected);
    }

    public static Matcher<Iterable<? extends TypeInfo>> containsTypes(TypeInfo... expected) {
        // Zero types maps to emptyIterable; otherwise contains requires the same count and order
        // of equivalent types.
        return expected.length == 0 ? Matchers.emptyIterable() : Matchers.contains(Arrays.stream(expected).map(IsType::isType).collect(MoreLists.toImmutableList(expected.length)));
    }

    protected boolean matchesSafely(TypeInfo type, Description description) {
        if (type.isResolved()) {
            description.appendText("but found (" + type.getClass().getSimpleName() + ") " + type);
        } else {
            description.appendText("but found an unresolved type");
        }

        // Equivalence alone decides the result, and the text above is shown only on a mismatch.
        return TypeInfoEquivalence.isEquivalent(this.expected, type);
    }

    public void describeTo(Description description) {
        description.appendText("a type equivalent to (" + this.expected.getClass().getSimpleName() + ") " + this.expected);
    }
}
