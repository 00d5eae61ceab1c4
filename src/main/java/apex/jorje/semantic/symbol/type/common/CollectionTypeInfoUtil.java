/*
 * Classifies type infos as set, list, list iterator, map or query result list by comparing their
 * basic type, and reads element, key and value types out of their type arguments. The getters
 * check their input only with assert statements, so with assertions disabled a wrong type reaches
 * the argument lookup unchecked.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

public class CollectionTypeInfoUtil {

    private CollectionTypeInfoUtil() {
    }

    /**
     * Needs exactly one type argument, because getOnlyElement fails on zero or several; a map,
     * with its two arguments, cannot pass here even if the assertion is off.
     */
    public static TypeInfo getElementType(TypeInfo type) {
        assert isCollection(type) || isListIterator(type) || isIterableOrIterator(type) : type + " is not a collection";
        return MoreIterables.getOnlyElement(type.getTypeArguments());
    }

    /**
     * Compares the root type rather than the type itself, so Iterable of String and Iterable of
     * Integer both match.
     */
    private static boolean isIterableOrIterator(TypeInfo type) {
        TypeInfo rootType = GenericTypeInfoUtil.getRootType(type);
        return TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM_ITERABLE, rootType)
            || TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM_ITERATOR, rootType);
    }

    public static TypeInfo getKeyType(TypeInfo type) {
        assert isMap(type);
        // Maps carry the key type first, so Map of String to Integer yields String here and
        // Integer from getValueType.
        return type.getTypeArguments().get(0);
    }

    public static TypeInfo getValueType(TypeInfo type) {
        assert isMap(type);
        return type.getTypeArguments().get(1);
    }

    public static boolean isSet(TypeInfo type) {
        return type.getBasicType() == BasicType.SET;
    }

    public static boolean isList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST;
    }

    public static boolean isListIterator(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST_ITERATOR;
    }

    public static boolean isQueryResultList(TypeInfo type) {
        // isList runs first, so asGenericType, which throws for non-generic types, is reached only
        // for list types.
        return isList(type) && GenericTypeInfoUtil.asGenericType(type).isQueryResultList();
    }

    public static boolean isMap(TypeInfo type) {
        return type.getBasicType() == BasicType.MAP;
    }

    public static boolean isCollection(TypeInfo type) {
        return isSet(type) || isList(type);
    }

    public static boolean isMapOrCollection(TypeInfo type) {
        return isCollection(type) || isMap(type);
    }
}
