package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the type parameters of a generic root by the type arguments of one of its instances,
 * e.g. T of List&lt;T&gt; by String for List&lt;String&gt;.
 */
public final class ArgumentTypeInfoConverter {
    private ArgumentTypeInfoConverter() {}

    /**
     * Maps each type parameter of rootUnreifiedType to the argument of type at the same position.
     */
    public static Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> getResolutionMap(GenericTypeInfo type, TypeInfo rootUnreifiedType) {
        List<TypeInfo> parameters = rootUnreifiedType.getTypeArguments();
        List<TypeInfo> arguments = type.getTypeArguments();
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> map = new HashMap<>();
        for (int i = 0; i < parameters.size() && i < arguments.size(); i++) {
            map.put(parameters.get(i).getEquivalenceWrapper(), arguments.get(i));
        }
        return map;
    }

    /**
     * The type with every mapped parameter replaced, at any depth of its type arguments. A type
     * whose arguments do not change is returned as it is.
     */
    public static TypeInfo convertType(Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> resolutionMap, TypeInfo type) {
        TypeInfo mapped = resolutionMap.get(type.getEquivalenceWrapper());
        if (mapped != null) {
            return mapped;
        }
        if (type.getTypeArguments().isEmpty()) {
            return type;
        }
        List<TypeInfo> arguments = new ArrayList<>(type.getTypeArguments().size());
        boolean changed = false;
        for (TypeInfo argument : type.getTypeArguments()) {
            TypeInfo converted = convertType(resolutionMap, argument);
            changed |= converted != argument;
            arguments.add(converted);
        }
        return changed ? GenericTypeInfoFactory.create(GenericTypeInfoUtil.getRootType(type), arguments) : type;
    }
}
