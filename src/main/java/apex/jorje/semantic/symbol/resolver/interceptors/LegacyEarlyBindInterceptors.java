package apex.jorje.semantic.symbol.resolver.interceptors;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * Intercept early binds after finding an sobject to prevent the resolution of fields on the sobject when doing things with the subsequent term.
 * For methods, the legacy behavior was to not bind on subsequent terms.
 * For properties, the legacy behavior was to always prevent property resolution and rewrite the candidate to keep looking for other valid symbols names other than properties.
 */
public final class LegacyEarlyBindInterceptors {
    private LegacyEarlyBindInterceptors() { /* uninstantiable */ }

    /**
     * Shared stateless singleton, reached through get(). It vetoes binding to an sobject when
     * further terms follow, except for the allowed terms below.
     */
    public static class SObjectEarlyBindInterceptor implements LegacyEarlyBindInterceptor {
        private static final SObjectEarlyBindInterceptor INSTANCE = new SObjectEarlyBindInterceptor();
        /**
         * Entries must be lowercase, because the first remaining term is lowercased before lookup.
         * So "RowCause" is still allowed.
         */
        private static final Set<String> ALLOW_SUBSEQUENT_BIND_TERMS = ImmutableSet.of(
                "rowcause",
                "quickaction"
        );

        private SObjectEarlyBindInterceptor() {}

        public static SObjectEarlyBindInterceptor get() {
            return INSTANCE;
        }

        @Override
        public boolean applies(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type) {
            // Order matters: the first check guarantees at least one remaining term before
            // getFirst reads it.
            return hasRemainingTermsToIgnore(callerReferenceType, remainingTerms) &&
                    type.getBasicType() == BasicType.SOBJECT &&
                    !ALLOW_SUBSEQUENT_BIND_TERMS.contains(MoreIterables.getFirst(remainingTerms).getValue().toLowerCase());
        }

        private boolean hasRemainingTermsToIgnore(ReferenceType callerReferenceType, List<Identifier> remainingTerms) {
            // For a load any trailing term counts. For a method call the last term is the method
            // itself, so at least two are needed. && binds tighter than ||.
            return callerReferenceType == ReferenceType.LOAD && !remainingTerms.isEmpty() ||
                    callerReferenceType == ReferenceType.METHOD && remainingTerms.size() > 1;
        }
    }

}
