package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureEquivalence;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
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

    /**
     * Among the methods of the mode named methodName, ignoring case, whose parameters accept the
     * arguments (Distance.canAssign), the one with parameters equivalent to the arguments, else
     * the most specific: the one whose parameter types all the other candidates accept. None
     * gives Result.none(); several equally specific give an ambiguous bind.
     */
    @Override
    public Result<MethodInfo> getApproximate(TypeInfo referencingType, String methodName, List<TypeInfo> parametersTypes, MethodLookupMode mode) {
        List<MethodInfo> candidates = new ArrayList<>();
        for (MethodInfo method : methods.values()) {
            if (isInMode(method, mode) && method.getSignature().getName().equalsIgnoreCase(methodName)
                    && accepts(referencingType, parametersTypes, method.getParameterTypes(), true)) {
                if (TypeInfoEquivalence.isEquivalent(parametersTypes, method.getParameterTypes())) {
                    return Result.of(method);
                }
                candidates.add(method);
            }
        }
        MethodInfo mostSpecific = null;
        for (MethodInfo candidate : candidates) {
            if (candidates.stream().allMatch(other -> accepts(referencingType, candidate.getParameterTypes(), other.getParameterTypes(), false))) {
                if (mostSpecific != null) {
                    return MethodUtil.ambiguousBind(methodName, parametersTypes);
                }
                mostSpecific = candidate;
            }
        }
        if (mostSpecific == null) {
            return candidates.isEmpty() ? Result.none() : MethodUtil.ambiguousBind(methodName, parametersTypes);
        }
        return Result.of(mostSpecific);
    }

    private static boolean isInMode(MethodInfo method, MethodLookupMode mode) {
        switch (mode) {
            case CONSTRUCTORS:
                return method.isConstructor();
            case STATICS:
                return !method.isConstructor() && method.getModifiers().has(ModifierTypeInfos.STATIC);
            default:
                return !method.isConstructor() && method.getModifiers().not(ModifierTypeInfos.STATIC);
        }
    }

    /**
     * Whether the parameters take the arguments; a narrowing one (Decimal to Double) only when
     * allowed, so that it makes no method more specific.
     */
    private static boolean accepts(TypeInfo referencingType, List<TypeInfo> arguments, List<TypeInfo> parameters,
            boolean narrowing) {
        if (arguments.size() != parameters.size()) {
            return false;
        }
        for (int i = 0; i < arguments.size(); i++) {
            if (!Distance.get().canAssign(referencingType, arguments.get(i), parameters.get(i))
                    || !narrowing && Distance.get().isNarrowing(arguments.get(i), parameters.get(i))) {
                return false;
            }
        }
        return true;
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

    /**
     * A method with the same name and parameter types as one already here is dropped when the
     * return types are equivalent and an error otherwise; the one here is kept either way.
     */
    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        MethodInfo existing = methods.putIfAbsent(SignatureEquivalence.get().wrap(method.getSignature()), method);
        if (existing != null && !TypeInfoEquivalence.isEquivalent(existing.getReturnType(), method.getReturnType())) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.method", method.getSignature()));
        }
        return VoidResult.of();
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
