/*
 * Answers questions about generic types through stateless TypeInfoVisitor instances held in static
 * fields. Each visitor handles GenericTypeInfo itself and sends every other type to _default,
 * which decides the answer for non-generic input: an exception, false, the type itself, or true.
 * isReifiedType recurses through type arguments. typeParametersAllowed combines a caller flag with
 * the unit type, trust and version of the type's code unit.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

public class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {
    }

    private static final TypeInfoVisitor<GenericTypeInfo> AS_GENERIC_TYPE = new TypeInfoVisitor.Default<GenericTypeInfo>() {
        @Override
        protected GenericTypeInfo _default(TypeInfo type) {
            // Non-generic input is a caller error here, so callers check isGenericType, or a basic
            // type known to be generic, before converting.
            throw new UnexpectedCodePathException();
        }

        @Override
        public GenericTypeInfo visit(GenericTypeInfo type) {
            return type;
        }
    };

    public static GenericTypeInfo asGenericType(TypeInfo type) {
        return type.accept(AS_GENERIC_TYPE);
    }

    private static final TypeInfoVisitor<Boolean> IS_GENERIC_TYPE = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            return true;
        }
    };

    public static boolean isGenericType(TypeInfo type) {
        return type.accept(IS_GENERIC_TYPE);
    }

    private static final TypeInfoVisitor<TypeInfo> GET_ROOT_TYPE = new TypeInfoVisitor.Default<TypeInfo>() {
        @Override
        protected TypeInfo _default(TypeInfo type) {
            return type;
        }

        @Override
        public TypeInfo visit(GenericTypeInfo type) {
            // Generic types map to their root unreified type; every other type is already its own
            // root.
            return type.getRootUnreifiedType();
        }
    };

    public static TypeInfo getRootType(TypeInfo type) {
        return type.accept(GET_ROOT_TYPE);
    }

    /**
     * Lists, sets and maps keep their type arguments, while every other basic type goes through
     * getRootType, so a generic Iterable becomes its root but a List of String stays as it is.
     */
    public static TypeInfo getRootTypeIfNotCollection(TypeInfo type) {
        switch (type.getBasicType()) {
            case LIST:
            case SET:
            case MAP:
                return type;
            default:
                return getRootType(type);
        }
    }

    private static final TypeInfoVisitor<Boolean> IS_USER_GENERIC_INTERFACE = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // A generic interface counts as user-defined only when its code unit is not file
            // based.
            return !type.getCodeUnitDetails().isFileBased() && type.getUnitType() == UnitType.INTERFACE;
        }
    };

    public static boolean isUserGenericInterface(TypeInfo type) {
        return type.accept(IS_USER_GENERIC_INTERFACE);
    }

    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, TypeInfo type) {
        CodeUnitDetails codeUnit = type.getCodeUnitDetails();
        // && binds tighter than ||, so the result is true when the flag is set, or when the type
        // is an interface whose code unit is trusted or has a version no later than V178; without
        // the flag, a non-interface type is always rejected.
        return hasApexParameterizedTypes
            || type.getUnitType() == UnitType.INTERFACE
            && (
                codeUnit.isTrusted()
                || codeUnit.getVersion().isLessThanOrEqual(Version.V178)
            );
    }

    public static boolean isReifiedType(TypeInfo baseTypeInfo) {
        // The visitor is declared below this method, which works because the method can only run
        // after class initialization has assigned it.
        return baseTypeInfo.accept(IS_REIFIED_TYPE);
    }

    private static final TypeInfoVisitor<Boolean> IS_REIFIED_TYPE = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // Types that are neither generic nor ArgumentTypeInfo count as reified.
            return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // An unreified argument at any depth makes the whole type unreified; for example, a
            // list of maps from String to an ArgumentTypeInfo returns false through the inner map.
            for (TypeInfo argumentType : type.getTypeArguments()) {
                if (!isReifiedType(argumentType)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Boolean visit(ArgumentTypeInfo type) {
            // ArgumentTypeInfo is the only case that makes a type unreified on its own.
            return false;
        }
    };

}
