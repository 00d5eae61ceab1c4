package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * A Signature is the unique identifier for a method.
 * A Signature is simply the method name plus the parameter types
 * (it commonly includes the return type as well).
 */
public class EmitSignatureFactory {
    /**
     * Builds a signature with an empty name and no defining type, so such signatures differ only
     * by their return and parameter types.
     */
    public static Signature create(TypeInfo returnType, TypeInfo... paramTypes) {
        return SignatureFactory.create("", returnType, MoreLists.asImmutableList(paramTypes));
    }

    public static Signature create(TypeInfo returnType) {
        return SignatureFactory.create("", returnType, ImmutableList.of());
    }

    public static Signature create(TypeInfo returnType, List<TypeInfo> paramTypes) {
        // Passes a null defining type explicitly, which leaves it out of the string form.
        return SignatureFactory.create("", null, returnType, paramTypes);
    }

    private EmitSignatureFactory() {
    }
}
