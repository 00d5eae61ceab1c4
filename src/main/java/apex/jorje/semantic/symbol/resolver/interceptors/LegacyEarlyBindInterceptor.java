package apex.jorje.semantic.symbol.resolver.interceptors;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Legacy early bind interceptors are interceptors that can tell the symbol resolver "If might be right that
 * we found this type, but don't bother because clients have already coded against a different behavior"
 *
 * These are basically intentional abandonments of valid semantics so that legacy semantics can be supported.
 */
public interface LegacyEarlyBindInterceptor {
    /**
     * @return intercept early bind?
     */
    boolean applies(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type);
}
