package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Makes instances of generic types. Arguments that do not fit the generic type give an unresolved
 * type, which UnresolvedErrorCalculator explains.
 */
public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {}

    /**
     * An instance shared through the compiler service, so equal instances are one object.
     */
    public static TypeInfo create(SymbolResolver symbols, TypeInfo type, List<TypeInfo> typeArguments) {
        TypeInfo created = create(type, typeArguments);
        if (!created.isResolved()) {
            return created;
        }
        return symbols.getCompilerService().getCanonicalGenerics()
                .computeIfAbsent(created.getEquivalenceWrapper(), key -> (GenericTypeInfo) created);
    }

    public static TypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        if (!isValid(type, typeArguments)) {
            return UnresolvedTypeInfoFactory.create(type, typeArguments);
        }
        GenericTypeInfo created = GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .buildResolved();
        return GenericTypeInfoDepthCalculator.calculate(created) > GenericTypeInfo.MAX_SIZE
                ? UnresolvedTypeInfoFactory.create(type, typeArguments)
                : created;
    }

    public static TypeInfo createList(SymbolResolver symbols, TypeInfo elementType) {
        return create(symbols, TypeInfos.LIST, ImmutableList.of(elementType));
    }

    /**
     * A resolved type with type parameters, given as many resolved arguments; Map and Set do not
     * take void as their first argument.
     */
    private static boolean isValid(TypeInfo type, List<TypeInfo> typeArguments) {
        if (!type.isResolved()
                || type.getTypeArguments().isEmpty()
                || type.getTypeArguments().size() != typeArguments.size()
                || typeArguments.stream().anyMatch(argument -> !argument.isResolved())) {
            return false;
        }
        return !(CollectionTypeInfoUtil.isMap(type) || CollectionTypeInfoUtil.isSet(type))
                || !TypeInfoEquivalence.isEquivalent(typeArguments.get(0), TypeInfos.VOID);
    }
}
