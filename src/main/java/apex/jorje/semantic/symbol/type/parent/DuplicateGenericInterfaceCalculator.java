package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

/**
 * Reports a type that implements one generic interface with two different sets of type arguments,
 * directly or through its parents.
 */
final class DuplicateGenericInterfaceCalculator {
    private DuplicateGenericInterfaceCalculator() {}

    static void calculate(TypeInfo type, Multimap<TypeInfo, CompilationException> errors) {
        throw new UnsupportedOperationException("TODO: among type.parents().allInterfaces(), find two with the same root type but type arguments that are not equivalent, and put an error for type in errors");
    }
}
