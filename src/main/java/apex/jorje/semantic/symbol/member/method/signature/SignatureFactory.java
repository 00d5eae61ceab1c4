/*
 * Static entry points for making Signature objects; each overload fills in defaults and funnels
 * into the four-argument create, the only shown caller of the package-private constructor.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

public class SignatureFactory {
    /**
     * The varargs array becomes an immutable list; calling with no parameter types gives an empty
     * list.
     */
    public static Signature create(String name, TypeInfo returnType, TypeInfo... paramTypes) {
        return create(name, returnType, MoreLists.asImmutableList(paramTypes));
    }

    public static Signature create(String name, TypeInfo returnType) {
        return create(name, returnType, ImmutableList.of());
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> paramTypes) {
        // The defining type is left null, so the readable form shows just the method name without
        // a type prefix.
        return create(name, null, returnType, paramTypes);
    }

    public static Signature create(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> paramTypes) {
        return new Signature(name, definingType, returnType, paramTypes);
    }

    private SignatureFactory() {
    }
}
