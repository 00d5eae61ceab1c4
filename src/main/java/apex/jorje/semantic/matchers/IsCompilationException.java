/*
 * Hamcrest matcher for a CompilationException that tests its location and its error text with two
 * separate matchers, both of which must match. The error and errorContains factories accept any
 * location and require the text to equal or contain the expected string. The two-argument error
 * also requires an equal location. Mismatch output covers both parts, so a failure shows the
 * location and the text together.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.data.Location;
import apex.jorje.services.exception.CompilationException;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;

public class IsCompilationException<T extends CompilationException> extends TypeSafeDiagnosingMatcher<T> {
    private final Matcher<Location> loc;
    private final Matcher<String> message;

    private IsCompilationException(Matcher<Location> loc, Matcher<String> message) {
        this.loc = loc;
        this.message = message;
    }

    /**
     * Compares getError, not getMessage; for a SemanticException that is the text without the
     * printed location prefix.
     */
    public static Matcher<CompilationException> error(String expected) {
        return new IsCompilationException<>(Matchers.any(Location.class), Matchers.equalTo(expected));
    }

    public static Matcher<CompilationException> errorContains(String expected) {
        return new IsCompilationException<>(Matchers.any(Location.class), Matchers.containsString(expected));
    }

    public static Matcher<CompilationException> error(Location expectedLoc, String expected) {
        return new IsCompilationException<>(Matchers.equalTo(expectedLoc), Matchers.equalTo(expected));
    }

    public void describeTo(Description description) {
        description.appendText("error with loc ");
        this.loc.describeTo(description);
        description.appendText(", message ");
        this.message.describeTo(description);
    }

    protected boolean matchesSafely(CompilationException error, Description description) {
        description.appendText("error with loc ");
        // The describe calls run for both parts, even a part that matches.
        this.loc.describeMismatch(error.getLoc(), description);
        description.appendText(", message ");
        this.message.describeMismatch(error.getError(), description);
        // For example, error("x") passes an error at any location whose text is exactly "x".
        return this.loc.matches(error.getLoc()) && this.message.matches(error.getError());
    }
}
