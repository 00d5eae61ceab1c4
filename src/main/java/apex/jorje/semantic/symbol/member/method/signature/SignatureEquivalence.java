/*
 * A Guava Equivalence that treats two signatures as the same method when their names match
 * ignoring case and their parameter lists match position by position. The return type is not
 * compared. One shared instance is reached through get(). Its hash uses only the lower-cased name,
 * which stays consistent because equivalent signatures always have case-insensitively equal names.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.common.base.MoreStrings;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.List;

import javax.annotation.Nonnull;

public class SignatureEquivalence extends Equivalence<Signature> {
    private static final SignatureEquivalence INSTANCE = new SignatureEquivalence();

    public static SignatureEquivalence get() {
        return INSTANCE;
    }

    public static boolean isEquivalent(String name, List<TypeInfo> parameterTypes, String otherName, List<TypeInfo> otherParameterTypes) {
        if (!MoreStrings.equalsIgnoreCase(name, otherName)) {
            return false;
        }

        // The size check makes the index loop safe for both lists; for example, foo(String) and
        // FOO(String, Integer) pass the name test but fail here.
        if (parameterTypes.size() != otherParameterTypes.size()) {
            return false;
        }

        int size = parameterTypes.size();
        for (int i = 0; i < size; i++) {
            // Each parameter type goes through getRootTypeIfNotCollection first, so types that map
            // to the same root compare as equal.
            TypeInfo leftType = GenericTypeInfoUtil.getRootTypeIfNotCollection(parameterTypes.get(i));
            TypeInfo rightType = GenericTypeInfoUtil.getRootTypeIfNotCollection(otherParameterTypes.get(i));

            if (!TypeInfoEquivalence.isEquivalent(leftType, rightType)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isEquivalent(Signature left, Signature right) {
        return isEquivalent(left.getName(), left.getParameterTypes(), right.getName(), right.getParameterTypes());
    }

    @Override
    protected boolean doEquivalent(@Nonnull Signature a, @Nonnull Signature b) {
        return isEquivalent(a, b);
    }

    @Override
    protected int doHash(@Nonnull Signature method) {
        // FOO and foo hash alike; this is coarse, but it matches doEquivalent's case-insensitive
        // name test.
        return MoreStrings.lowerCaseHashCode(method.getName());
    }

    @Override
    public String toString() {
        return "eq";
    }
}
