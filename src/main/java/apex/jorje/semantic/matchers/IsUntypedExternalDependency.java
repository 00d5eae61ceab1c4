/*
 * Hamcrest matcher that accepts an ExternalDependency only when it is an untyped dependency whose
 * dependency type and dependency value satisfy the checks set through the builder. Unset checks
 * are skipped, so with none set any untyped dependency matches. The dependency's visitor chooses
 * the branch: typed dependencies always fail, and for untyped ones both configured checks run so
 * that every failure shows up in the mismatch text.
 */
package apex.jorje.semantic.matchers;

import apex.common.tuple.BooleanHolder;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.Is;
import org.hamcrest.core.IsEqual;

public class IsUntypedExternalDependency extends TypeSafeDiagnosingMatcher<ExternalDependency> {

    /**
     * Holds the two optional checks, both empty at first; calling a with-method again replaces the
     * earlier check for that slot.
     */
    public static class Builder {
        private Optional<Matcher<UntypedExternalDependency.DependencyType>> dependencyTypeMatcher = Optional.empty();
        private Optional<Matcher<String>> dependencyValueMatcher = Optional.empty();

        private Builder() {
        }

        public Builder withDependencyType(UntypedExternalDependency.DependencyType dependencyType) {
            this.dependencyTypeMatcher = Optional.of(Is.is(dependencyType));
            return this;
        }

        /**
         * Uses plain equality, so the stored value must equal the dependency value exactly; a null
         * argument only matches a null value.
         */
        public Builder withDependencyValue(String dependencyValue) {
            this.dependencyValueMatcher = Optional.of(IsEqual.equalTo(dependencyValue));
            return this;
        }

        public IsUntypedExternalDependency build() {
            return new IsUntypedExternalDependency(this);
        }
    }

    public static Builder matching() {
        return new Builder();
    }

    private final Optional<Matcher<UntypedExternalDependency.DependencyType>> dependencyTypeMatcher;
    private final Optional<Matcher<String>> dependencyValueMatcher;

    private IsUntypedExternalDependency(Builder builder) {
        this.dependencyTypeMatcher = builder.dependencyTypeMatcher;
        this.dependencyValueMatcher = builder.dependencyValueMatcher;
    }

    /**
     * Only configured checks are described, each with the same label that the mismatch text uses.
     */
    @Override
    public void describeTo(Description description) {
        this.dependencyTypeMatcher
                .ifPresent(matcher -> {
                    description.appendText("dependency type: ");
                    matcher.describeTo(description);
                });

        this.dependencyValueMatcher
                .ifPresent(matcher -> {
                    description.appendText("\ndependency value: ");
                    matcher.describeTo(description);
                });
    }

    @Override
    protected boolean matchesSafely(ExternalDependency externalDependency, Description description) {
        return externalDependency.accept(new ExternalDependency.ExternalDependencyVisitor<Boolean>() {
            @Override
            public Boolean visit(TypedExternalDependency dependency) {
                // A typed dependency is rejected outright, and the mismatch names only its kind.
                description.appendText("TypedExternalDependency");
                return false;
            }

            @Override
            public Boolean visit(UntypedExternalDependency dependency) {
                // Starts true so that an untyped dependency with no configured checks matches; the
                // lambdas clear it because they cannot assign a local variable.
                BooleanHolder matches = new BooleanHolder(true);

                IsUntypedExternalDependency.this.dependencyTypeMatcher
                        .ifPresent(matcher -> {
                            if (!matcher.matches(dependency.getDependencyType())) {
                                description.appendText("dependency type: ");
                                matcher.describeMismatch(dependency.getDependencyType(), description);
                                matches.value = false;
                            }
                        });

                IsUntypedExternalDependency.this.dependencyValueMatcher
                        .ifPresent(matcher -> {
                            // A failing value check appends its own mismatch even when the type
                            // check has already failed, so both failures are reported.
                            if (!matcher.matches(dependency.getDependencyValue())) {
                                description.appendText("\ndependency value: ");
                                matcher.describeMismatch(dependency.getDependencyValue(), description);
                                matches.value = false;
                            }
                        });

                // True only if no configured check cleared the flag.
                return matches.value;
            }
        });
    }
}
