/*
 * Matches a Namespace by comparing its global and module parts with those of an expected
 * namespace, using the same "global"/"module" layout for both the expectation and the mismatch
 * text.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.semantic.compiler.Namespace;

import java.util.Objects;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeDiagnosingMatcher;

/**
 * A matcher for an Namespace.
 */
public final class NamespaceMatcher extends TypeSafeDiagnosingMatcher<Namespace> {

    private final Namespace expected;

    private NamespaceMatcher(Namespace expected) {
        this.expected = expected;
    }

    public static NamespaceMatcher isNamespace(Namespace expected) {
        return new NamespaceMatcher(expected);
    }

    @Override
    protected boolean matchesSafely(Namespace actual, Description mismatchDescription) {
        // The actual values are appended before the comparison, so the description is filled in
        // whether or not the namespaces match.
        mismatchDescription
            .appendText("global: ")
            .appendValue(actual.getGlobal())
            .appendText("\nmodule: ")
            .appendValue(actual.getModule());

        // Both parts must be equal; Objects.equals treats two nulls as equal, so a namespace with
        // a null module matches an expected one that also has a null module.
        return Objects.equals(actual.getGlobal(), expected.getGlobal()) &&
            Objects.equals(actual.getModule(), expected.getModule());
    }

    @Override
    public void describeTo(Description description) {
        description
            .appendText("global: ")
            .appendValue(expected.getGlobal())
            .appendText("\nmodule: ")
            .appendValue(expected.getModule());
    }

}
