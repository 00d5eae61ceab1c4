package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Equivalence;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods keyed by name (ignoring case) and parameter types, not by return type, as
 * SignatureEquivalence compares them; kept in the order added.
 */
public class StandardMethodTable extends MemoizingMethodTable {
    private final Map<Equivalence.Wrapper<Signature>, MethodInfo> methods = new LinkedHashMap<>();
    private boolean resolved;

    @Override
    public Result<MethodInfo> getApproximate(TypeInfo referencingType, String methodName, List<TypeInfo> parametersTypes, MethodLookupMode mode) {
        throw new UnsupportedOperationException("TODO: among the methods of the mode (constructors, statics or instance methods) named methodName, ignoring case, pick the one whose parameters the arguments can be assigned to most closely (Distance), seen from referencingType; none gives Result.none(), a tie MethodUtil.ambiguousBind");
    }

    @Override
    public MethodInfo get(Signature signature) {
        return methods.get(SignatureEquivalence.get().wrap(signature));
    }

    @Override
    public MethodInfo remove(Signature signature) {
        return methods.remove(SignatureEquivalence.get().wrap(signature));
    }

    /**
     * A method with the same name and parameter types as one already here is an error.
     */
    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        Equivalence.Wrapper<Signature> key = SignatureEquivalence.get().wrap(method.getSignature());
        if (methods.containsKey(key)) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.method", method.getSignature()));
        }
        methods.put(key, method);
        return VoidResult.of();
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        throw new UnsupportedOperationException("TODO: add the method unless one with the same name and parameter types is here; keep the one here when the return types are equivalent, else report an error (used to check that interfaces do not declare one method with two return types)");
    }

    @Override
    public MethodTable resolve() {
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        return Collections.unmodifiableCollection(methods.values());
    }
}
