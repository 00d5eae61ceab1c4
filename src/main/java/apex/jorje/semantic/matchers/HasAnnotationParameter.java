/*
 * Hamcrest matcher that checks one named parameter of a modifier or annotation against a string
 * matcher. Every factory compares case-insensitively, against "true", against "false" or against a
 * given value. Matching looks the parameter up by name and fails with a note if it is missing.
 * Otherwise it compares the parameter's value as a string.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;

public class HasAnnotationParameter extends TypeSafeDiagnosingMatcher<ModifierOrAnnotation> {
    private final String name;
    private final Matcher<String> value;

    private HasAnnotationParameter(String name, Matcher<String> value) {
        this.name = name;
        this.value = value;
    }

    public static Matcher<ModifierOrAnnotation> annotationTrue(String name) {
        // equalToIgnoringCase lets "TRUE" and "True" match as well.
        return new HasAnnotationParameter(name, Matchers.equalToIgnoringCase("true"));
    }

    public static Matcher<ModifierOrAnnotation> annotationFalse(String name) {
        return new HasAnnotationParameter(name, Matchers.equalToIgnoringCase("false"));
    }

    public static Matcher<ModifierOrAnnotation> annotationValue(String name, String value) {
        return new HasAnnotationParameter(name, Matchers.equalToIgnoringCase(value));
    }

    public void describeTo(Description description) {
        description.appendValue(this.name).appendText("->");
        this.value.describeTo(description);
    }

    protected boolean matchesSafely(ModifierOrAnnotation annotation, Description description) {
        AnnotationParameter parameter = annotation.getParameter(this.name);
        // A missing parameter fails outright, so annotationFalse does not match an annotation that
        // lacks the parameter.
        if (parameter == null) {
            description.appendText("annotation parameter was not found");
            return false;
        } else {
            String actual = parameter.getValueAsString();
            // The mismatch text is written before the result is known; TypeSafeDiagnosingMatcher
            // shows it only when the match fails.
            this.value.describeMismatch(actual, description);
            return this.value.matches(actual);
        }
    }
}
