/*
 * Computes erased forms of types: generic arguments are dropped back to the root type, except that
 * maps and collections keep their type arguments, each erased in turn. eraseTypeSignature and
 * eraseSignature build on eraseBytecodeName, while eraseType repeats the same recursion on
 * TypeInfo objects instead of strings. All methods are static and share no state.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.common.base.WeakStringInterner;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class TypeEraser {
    private TypeEraser() {
    }

    public static String eraseBytecodeName(TypeInfo type) {
        String rootBytecodeName = GenericTypeInfoUtil.getRootType(type).getBytecodeName();
        if (!CollectionTypeInfoUtil.isMapOrCollection(type)) {
            return rootBytecodeName;
        }

        // The bare LIST, SET and MAP constants get the root name directly, without walking
        // arguments.
        if (type == TypeInfos.LIST || type == TypeInfos.SET || type == TypeInfos.MAP) {
            return rootBytecodeName;
        }

        List<String> builder = new ArrayList<>(type.getTypeArguments().size());
        boolean hasErased = false;
        for (TypeInfo typeArgument : type.getTypeArguments()) {
            String erasedBytecodeName = eraseBytecodeName(typeArgument);
            // Strings are compared by identity, so an argument counts as erased whenever the
            // recursive call returns a different String object, or when the argument's class is
            // exactly ArgumentTypeInfo, even if the text is equal.
            hasErased |= erasedBytecodeName != typeArgument.getBytecodeName()
                    || typeArgument.getClass() == ArgumentTypeInfo.class;
            builder.add(erasedBytecodeName);
        }
        // When no argument changed, the type's own bytecode name is reused instead of being
        // rebuilt from the root name and the arguments.
        return hasErased ? TypeNameUtil.createBytecodeName(rootBytecodeName, builder) : type.getBytecodeName();
    }

    public static String eraseBytecodeNameWithNullCheck(TypeInfo type) {
        if (type == null) {
            return "";
        }
        return eraseBytecodeName(type);
    }

    public static String[] eraseBytecodeNames(Collection<TypeInfo> types) {
        // Sorting makes the result independent of the collection's iteration order.
        return types.stream().map(TypeEraser::eraseBytecodeName).sorted().toArray(String[]::new);
    }

    public static String eraseTypeSignature(TypeInfo type) {
        if (!CollectionTypeInfoUtil.isMapOrCollection(type)) {
            return GenericTypeInfoUtil.getRootType(type).getTypeSignature();
        }
        return TypeNameUtil.createTypeSignature(eraseBytecodeName(type));
    }

    public static TypeInfo eraseType(SymbolResolver symbols, TypeInfo type) {
        if (!CollectionTypeInfoUtil.isMapOrCollection(type)) {
            return GenericTypeInfoUtil.getRootType(type);
        }

        List<TypeInfo> typeArguments = new ArrayList<>(type.getTypeArguments().size());
        boolean hasErased = false;
        for (TypeInfo typeArgument : type.getTypeArguments()) {
            TypeInfo erasedType = eraseType(symbols, typeArgument);
            // Identity again: the original type is returned untouched when every recursive call
            // gave back the same argument object.
            hasErased |= erasedType != typeArgument;
            typeArguments.add(erasedType);
        }

        if (!hasErased) {
            return type;
        }
        TypeInfo rootType = GenericTypeInfoUtil.getRootType(type);
        // A null resolver selects the factory overload that takes no symbols.
        return symbols == null ? GenericTypeInfoFactory.create(rootType, typeArguments) : GenericTypeInfoFactory.create(symbols, rootType, typeArguments);
    }

    public static String eraseSignature(Signature signature) {
        String returnTypeSignature = eraseTypeSignature(signature.getReturnType());
        String erasedSignature = signature.getParameterTypes()
                .stream()
                .map(TypeEraser::eraseTypeSignature)
                .collect(Collectors.joining("", "(", ")" + returnTypeSignature));
        // The result has the form '(' + parameter signatures + ')' + return signature, with
        // nothing between parameters; interning lets equal signatures share one String.
        return WeakStringInterner.get().intern(erasedSignature);
    }

}
