package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Equivalence;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports a type that implements one generic interface with two different sets of type arguments,
 * directly or through its parents.
 */
final class DuplicateGenericInterfaceCalculator {
    private DuplicateGenericInterfaceCalculator() {}

    /**
     * The interfaces are distinct by equivalence, so a second one with the same generic root has
     * other type arguments; it is reported as already implemented.
     */
    static void calculate(TypeInfo type, Multimap<TypeInfo, CompilationException> errors) {
        Set<Equivalence.Wrapper<TypeInfo>> roots = new HashSet<>();
        for (TypeInfo interfaceType : type.parents().allInterfaces()) {
            if (!interfaceType.getTypeArguments().isEmpty()
                    && !roots.add(GenericTypeInfoUtil.getRootType(interfaceType).getEquivalenceWrapper())) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel("interface.already.implemented", interfaceType)));
            }
        }
    }
}
