/*
 * Hamcrest matcher that accepts an ExternalDependency only when it is a typed dependency and its
 * type info, referenced variable name, DML operation, foreign-key flag and last flag satisfy
 * whichever checks were configured through the builder. Checks left unset are skipped, so a
 * matcher built with no checks accepts any typed dependency. The dependency's own visitor picks
 * the branch: the untyped branch always fails, while the typed branch runs every configured check
 * without stopping early. The mismatch text can therefore list every failing part at once, using
 * the same labels and order as describeTo.
 */
package apex.jorje.semantic.matchers;

import apex.common.tuple.BooleanHolder;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.Is;

public class IsTypedExternalDependency extends TypeSafeDiagnosingMatcher<ExternalDependency> {

    /**
     * Collects optional sub-matchers, one slot per property, starting empty; each with-method
     * assigns its slot and returns the builder for chaining. Instances come only from matching(),
     * since the constructor is private.
     */
    public static class Builder {
        private Optional<Matcher<TypeInfo>> typeInfoMatcher = Optional.empty();
        private Optional<Matcher<Variable>> variableMatcher = Optional.empty();
        private Optional<Matcher<DmlOperation>> dmlOperationMatcher = Optional.empty();
        private Optional<Matcher<Boolean>> foreignKeyReferencedMatcher = Optional.empty();
        private Optional<Matcher<Boolean>> isLastMatcher = Optional.empty();

        private Builder() {
        }

        /**
         * The comparison rule for the type name lives in IsTypeWithApexName.hasApexName; this only
         * stores the resulting matcher.
         */
        public Builder withTypeName(String apexName) {
            this.typeInfoMatcher = Optional.of(IsTypeWithApexName.hasApexName(apexName));
            return this;
        }

        public Builder withDmlOperation(DmlOperation dmlOperation) {
            this.dmlOperationMatcher = Optional.of(Is.is(dmlOperation));
            return this;
        }

        /**
         * Wraps an equalTo on the name in hasName, so the check runs against Variable.getName()
         * rather than the Variable object itself.
         */
        public Builder withFieldName(String variableName) {
            this.variableMatcher = Optional.of(hasName(Matchers.equalTo(variableName)));
            return this;
        }

        /**
         * Shares its slot with withNonReferenceViaForeignKey, so the later call wins:
         * withReferenceViaForeignKey().withNonReferenceViaForeignKey() leaves only the false
         * check.
         */
        public Builder withReferenceViaForeignKey() {
            this.foreignKeyReferencedMatcher = Optional.of(Is.is(true));
            return this;
        }

        public Builder withNonReferenceViaForeignKey() {
            this.foreignKeyReferencedMatcher = Optional.of(Is.is(false));
            return this;
        }

        /**
         * Shares its slot with withNotLast; whichever is called last decides the expected flag.
         */
        public Builder withIsLast() {
            this.isLastMatcher = Optional.of(Is.is(true));
            return this;
        }

        public Builder withNotLast() {
            this.isLastMatcher = Optional.of(Is.is(false));
            return this;
        }

        /**
         * The built matcher keeps the Optionals present at this moment, and later builder calls
         * assign new Optionals to the builder's fields, so they do not change a matcher that was
         * already built.
         */
        public IsTypedExternalDependency build() {
            return new IsTypedExternalDependency(this);
        }
    }

    public static Builder matching() {
        return new Builder();
    }

    private final Optional<Matcher<TypeInfo>> typeInfoMatcher;
    private final Optional<Matcher<Variable>> variableMatcher;
    private final Optional<Matcher<DmlOperation>> dmlOperationMatcher;
    private final Optional<Matcher<Boolean>> foreignKeyReferencedMatcher;
    private final Optional<Matcher<Boolean>> isLastMatcher;

    private IsTypedExternalDependency(Builder builder) {
        this.typeInfoMatcher = builder.typeInfoMatcher;
        this.variableMatcher = builder.variableMatcher;
        this.dmlOperationMatcher = builder.dmlOperationMatcher;
        this.foreignKeyReferencedMatcher = builder.foreignKeyReferencedMatcher;
        this.isLastMatcher = builder.isLastMatcher;
    }

    /**
     * FeatureMatcher pulls the name out of a Variable so that descriptions and mismatches read as
     * "name" followed by the inner equalTo text.
     */
    private static FeatureMatcher<Variable, String> hasName(Matcher<String> matcher) {
        return new FeatureMatcher<Variable, String>(matcher, "name", "name") {
            @Override
            protected String featureValueOf(Variable actual) {
                return actual.getName();
            }
        };
    }

    /**
     * Describes only the configured checks; every label after the first starts with a newline, so
     * when no type check is set the text opens with a newline.
     */
    @Override
    public void describeTo(Description description) {
        this.typeInfoMatcher
                .ifPresent(matcher -> {
                    description.appendText("type info: ");
                    matcher.describeTo(description);
                });

        this.variableMatcher
                .ifPresent(matcher -> {
                    description.appendText("\nvariable name: ");
                    matcher.describeTo(description);
                });


        this.dmlOperationMatcher
                .ifPresent(matcher -> {
                    description.appendText("\ndml op: ");
                    matcher.describeTo(description);
                });

        this.foreignKeyReferencedMatcher
                .ifPresent(matcher -> {
                    description.appendText("\nisReferencedViaForeignKey: ");
                    matcher.describeTo(description);
                });

        this.isLastMatcher
                .ifPresent(matcher -> {
                    description.appendText("\nisLast: ");
                    matcher.describeTo(description);
                });
    }

    @Override
    protected boolean matchesSafely(ExternalDependency externalDependency, Description description) {
        // Double dispatch through the dependency's accept; the Boolean the visitor returns is
        // unboxed into the matcher's result.
        return externalDependency.accept(new ExternalDependency.ExternalDependencyVisitor<Boolean>() {
            @Override
            public Boolean visit(UntypedExternalDependency dependency) {
                // An untyped dependency fails no matter which checks are configured, and the
                // mismatch only names its kind.
                description.appendText("UntypedExternalDependency");
                return false;
            }

            @Override
            public Boolean visit(TypedExternalDependency dependency) {
                // A mutable holder is used because the lambdas below cannot assign a local
                // variable; it starts true so that a matcher with no configured checks accepts.
                BooleanHolder matches = new BooleanHolder(true);

                IsTypedExternalDependency.this.typeInfoMatcher
                        .ifPresent(matcher -> {
                            if (!matcher.matches(dependency.getTypeInfo())) {
                                description.appendText("type info: ");
                                matcher.describeMismatch(dependency.getTypeInfo(), description);
                                matches.value = false;
                            }
                        });

                IsTypedExternalDependency.this.variableMatcher
                        .ifPresent(matcher -> {
                            // The remaining checks read from getReferenceInfo(); a failing check
                            // appends its label and the sub-matcher's mismatch, then clears the
                            // flag without returning, so later checks still run.
                            if (!matcher.matches(dependency.getReferenceInfo().getVariable())) {
                                description.appendText("\nvariable name: ");
                                matcher.describeMismatch(dependency.getReferenceInfo().getVariable(), description);
                                matches.value = false;
                            }
                        });

                IsTypedExternalDependency.this.dmlOperationMatcher
                        .ifPresent(matcher -> {
                            if (!matcher.matches(dependency.getReferenceInfo().getDmlOperation())) {
                                description.appendText("\ndml op: ");
                                matcher.describeMismatch(dependency.getReferenceInfo().getDmlOperation(), description);
                                matches.value = false;
                            }
                        });

                IsTypedExternalDependency.this.foreignKeyReferencedMatcher
                        .ifPresent(matcher -> {
                            if (!matcher.matches(dependency.getReferenceInfo().isReferencedViaForeignKey())) {
                                description.appendText("\nisReferencedViaForeignKey: ");
                                matcher.describeMismatch(dependency.getReferenceInfo().isReferencedViaForeignKey(), description);
                                matches.value = false;
                            }
                        });

                IsTypedExternalDependency.this.isLastMatcher
                        .ifPresent(matcher -> {
                            if (!matcher.matches(dependency.getReferenceInfo().isLast())) {
                                description.appendText("\nisLast: ");
                                matcher.describeMismatch(dependency.getReferenceInfo().isLast(), description);
                                matches.value = false;
                            }
                        });

                // False if at least one configured check failed, true otherwise.
                return matches.value;
            }
        });
    }
}
