/*
 * Hamcrest matcher that compares a TypeInfo's apex name with an expected string through
 * Objects.equals, so two null names match; mismatch text shows both names.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Objects;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeDiagnosingMatcher;

public class IsTypeWithApexName extends TypeSafeDiagnosingMatcher<TypeInfo> {
    private final String apexName;

    private IsTypeWithApexName(String apexName) {
        this.apexName = apexName;
    }

    public static TypeSafeDiagnosingMatcher<TypeInfo> hasApexName(String apexName) {
        return new IsTypeWithApexName(apexName);
    }

    protected boolean matchesSafely(TypeInfo type, Description description) {
        description.appendValue(this.apexName).appendText(" but was ").appendValue(type.getApexName());
        // The comparison is exact and case-sensitive.
        return Objects.equals(this.apexName, type.getApexName());
    }

    public void describeTo(Description description) {
        description.appendValue(this.apexName);
    }
}
