/*
 * Matches an Apex AST Method node by comparing the canonical name of its method info with an
 * expected string, reporting which stage failed. Instances are built through the static factory
 * isMethodNodeWithCanonicalName.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.semantic.ast.member.Method;

import java.util.Objects;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeDiagnosingMatcher;

/**
 * A matcher for an Method node in the Apex AST. This will match if it has the expected canonical name.
 */
public class MethodNodeMatcher extends TypeSafeDiagnosingMatcher<Method> {

    private final String expectedCanonicalName;

    private MethodNodeMatcher(String expectedCanonicalName) {
        this.expectedCanonicalName = expectedCanonicalName;
    }

    public static MethodNodeMatcher isMethodNodeWithCanonicalName(String expectedCanonicalName) {
        return new MethodNodeMatcher(expectedCanonicalName);
    }

    @Override
    protected boolean matchesSafely(Method method, Description description) {
        if (method == null) {
            description.appendText("method is null");
            return false;
        }

        // A node without method info fails here before getCanonicalName is reached, and the
        // message reuses the null-method text.
        if (method.getMethodInfo() == null) {
            description.appendText("method is null");
            return false;
        }

        // Objects.equals lets a null expected name match a null canonical name; on any other
        // difference, the actual name is quoted in the mismatch.
        if (!Objects.equals(method.getMethodInfo().getCanonicalName(), expectedCanonicalName)) {
            description.appendText("Does not match canonical name ");
            description.appendValue(method.getMethodInfo().getCanonicalName());
            return false;
        }

        return true;
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("A Method node with the canonical name ").appendValue(this.expectedCanonicalName);
    }
}
