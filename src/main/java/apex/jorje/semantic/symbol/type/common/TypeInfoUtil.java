package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import java.util.List;

/**
 * Questions about where a type sits: nesting, ancestry and its top-level type.
 */
public final class TypeInfoUtil {
    private TypeInfoUtil() {}

    /**
     * True when some argument is a type parameter placeholder.
     */
    public static boolean containsPlaceholders(List<TypeInfo> typeArguments) {
        return typeArguments.stream().anyMatch(TypeNameUtil.HAS_PLACEHOLDER);
    }

    public static boolean isInnerType(TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    public static boolean isTopLevel(TypeInfo type) {
        return !isInnerType(type);
    }

    /**
     * The outermost enclosing type; the type itself when it is top level.
     */
    public static TypeInfo getTopLevel(TypeInfo type) {
        TypeInfo topLevel = type;
        while (topLevel.getEnclosingType() != null) {
            topLevel = topLevel.getEnclosingType();
        }
        return topLevel;
    }

    public static boolean isInnerTypeOfAnonymous(TypeInfo type) {
        return isInnerType(type) && getTopLevel(type).getUnitType() == UnitType.ANONYMOUS;
    }

    public static boolean isInnerTypeOfTrigger(TypeInfo type) {
        return isInnerType(type) && getTopLevel(type).getUnitType() == UnitType.TRIGGER;
    }

    /**
     * True when ancestor is a super type of type, at any depth.
     */
    public static boolean isAncestor(TypeInfo type, TypeInfo ancestor) {
        for (TypeInfo parent = type.parents().superType(); parent != null; parent = parent.parents().superType()) {
            if (TypeInfoEquivalence.isEquivalent(parent, ancestor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fast-call types are the built-in lists, sets and maps, whose runtime classes are specialized
     * by their type arguments.
     */
    public static boolean isFastCallType(TypeInfo type) {
        return CollectionTypeInfoUtil.isMapOrCollection(type);
    }

    public static boolean hasFastCallType(List<TypeInfo> types) {
        return types.stream().anyMatch(TypeInfoUtil::isFastCallType);
    }

    /**
     * True when the method is declared in a test class or in a type nested in one.
     */
    public static boolean isInTestClass(MethodInfo method) {
        return getTopLevel(method.getDefiningType()).getModifiers().isTest();
    }
}
