/*
 * Decides when two TypeInfo objects denote the same type, both as a Guava Equivalence whose hash
 * comes from the bytecode name and through static helpers. The core check classifies each side
 * with TypeInfoType and picks a rule for each pair of kinds. The rules are a bytecode-name match,
 * an Apex-name match, a root type plus type arguments, an sObject creation name, or Java class
 * assignability; any pair not listed is unequal. A version-aware overload widens this for older
 * API versions, and the list and wrap helpers apply the same rule to each element.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;
import com.google.common.collect.MoreSets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

public class TypeInfoEquivalence extends Equivalence<TypeInfo> {

    /**
     * Lists match only when their sizes agree and each position matches in order, so two empty
     * lists are equivalent. Example: [A, B] against [B, A] is false unless A matches B.
     */
    public static boolean isEquivalent(List<TypeInfo> left, List<TypeInfo> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0, len = left.size(); i < len; i++) {
            if (!isEquivalent(left.get(i), right.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the equivalence-wrapper hashes in list order, so reordering the elements generally
     * changes the result; an empty list hashes to 1, and int overflow wraps. Example with element
     * hashes 2 then 3: the hash becomes 1 + 31 + 2 = 34, then 34 + 1054 + 3 = 1091.
     */
    public static int doHash(List<TypeInfo> types) {
        int hash = 1;
        for (int i = 0, len = types.size(); i < len; i++) {
            hash += (31 * hash) + types.get(i).getEquivalenceWrapper().hashCode();
        }
        return hash;
    }

    /**
     * Two sObject types match on their sub-entity creation bytecode names; Objects.equals makes
     * two null names equal.
     */
    private static boolean equivalentSObjectBytecodeNames(SObjectTypeInfo left, SObjectTypeInfo right) {
        return Objects.equals(left.getSubEntityBytecodeNameForCreation(), right.getSubEntityBytecodeNameForCreation());
    }

    private static boolean equivalentBytecodeName(TypeInfo left, TypeInfo right) {
        // inner types of triggers are compared by apex name
        if (TypeInfoUtil.isInnerTypeOfTrigger(left) || TypeInfoUtil.isInnerTypeOfTrigger(right)) {
            return Objects.equals(left.getApexName(), right.getApexName());
        }
        return Objects.equals(left.getBytecodeName(), right.getBytecodeName());
    }

    private static boolean equivalentApexName(TypeInfo left, TypeInfo right) {
        return Objects.equals(left.getApexName(), right.getApexName());
    }

    /**
     * When the standard side is a wrapper with a known Java class, equivalence means that class is
     * the same as, or a supertype of, the Java type's class. A wrapper over Object matches a Java
     * type backed by String, but a wrapper over String does not match one backed by Object.
     * Without a Java class, the check falls back to comparing bytecode names.
     */
    private static Boolean isStandardTypeEquivalentToJavaType(TypeInfo standardType, JavaTypeInfo javaType) {
        if (standardType instanceof WrapperTypeInfo) {
            Class<?> otherClass = ((WrapperTypeInfo) standardType).getJavaType();
            if (otherClass != null) {
                Class<?> thisClass = javaType.getJavaType();
                return otherClass.isAssignableFrom(thisClass);
            }
        }
        return equivalentBytecodeName(standardType, javaType);
    }

    @SfdcCalled
    public static Set<Equivalence.Wrapper<TypeInfo>> wrapAll(Set<TypeInfo> types) {
        return types.stream()
                .map(TypeInfo::getEquivalenceWrapper)
                .collect(MoreSets.toImmutableSet());
    }

    /**
     * The cast to T is unchecked: callers must ask for a T that every wrapped type really is, or a
     * ClassCastException surfaces where the elements are read. An empty input returns
     * ImmutableList.of() without streaming.
     */
    public static <T extends TypeInfo> List<T> unwrapAll(Collection<Equivalence.Wrapper<TypeInfo>> wrappers) {
        if (wrappers.isEmpty()) {
            return ImmutableList.of();
        }
        return wrappers.stream()
                .map(t -> (T) t.get())
                .collect(MoreLists.toImmutableList(wrappers.size()));
    }

    /**
     * Tries the strict check first; the version rules below can only turn a false into a true.
     */
    public static boolean isEquivalent(Version version, TypeInfo left, TypeInfo right) {
        if (isEquivalent(left, right)) {
            return true;
        }
        // before V160, types with equivalent type arguments are compared by their root types
        if (version.isLessThan(Version.V160) && left.getTypeArguments().size() == right.getTypeArguments().size()) {
            for (int i = 0, len = left.getTypeArguments().size(); i < len; i++) {
                boolean isTypeArgumentEquivalent = isEquivalent(
                        version,
                        left.getTypeArguments().get(i),
                        right.getTypeArguments().get(i));
                if (!isTypeArgumentEquivalent) {
                    return false;
                }
            }
            // Two inner types match by their code-unit names, ignoring case; their roots are not
            // compared.
            if (TypeInfoUtil.isInnerType(left) && TypeInfoUtil.isInnerType(right)) {
                return left.getCodeUnitDetails().getName().equalsIgnoreCase(right.getCodeUnitDetails().getName());
            }
            // Example: below V160, two types that each have one argument, where the arguments
            // match and the roots match, count as equivalent even though the strict check rejected
            // them.
            TypeInfo leftRoot = GenericTypeInfoUtil.getRootType(left);
            TypeInfo rightRoot = GenericTypeInfoUtil.getRootType(right);
            return isEquivalent(leftRoot, rightRoot);
        }
        // before V210, all flow interview types are equivalent
        if (version.isLessThan(Version.V210) && left.getBasicType() == BasicType.FLOW_INTERVIEW
                && right.getBasicType() == BasicType.FLOW_INTERVIEW) {
            return true;
        }
        return false;
    }

    /**
     * Strict equivalence: identity short-circuits, and a resolved type never matches an unresolved
     * one. The row for the left kind then picks the rule for the right kind. The rows are not
     * mirror images: JAVA then SOBJECT compares bytecode names, but SOBJECT then JAVA returns
     * false, so argument order can change the answer.
     */
    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        if (left == right) {
            return true;
        }
        if (left.isResolved() != right.isResolved()) {
            return false;
        }
        TypeInfoType leftType = TypeInfoType.fromTypeInfo(left);
        TypeInfoType rightType = TypeInfoType.fromTypeInfo(right);
        switch (leftType) {
            case STANDARD:
                switch (rightType) {
                    case STANDARD:
                    case INTERNAL:
                        return equivalentBytecodeName(left, right);
                    case JAVA:
                        // The cast holds because rightType is JAVA only when the JavaTypeInfo
                        // visit overload was chosen.
                        return isStandardTypeEquivalentToJavaType(left, (JavaTypeInfo) right);
                    case SCALAR:
                    case SOBJECT:
                    case ARGUMENT:
                    case FLOW:
                    case GENERIC:
                    case MODIFIER:
                    case VF:
                    default:
                        return false;
                }
            case INTERNAL:
                switch (rightType) {
                    case STANDARD:
                    case GENERIC:
                        // Compares the root types by bytecode name and then the type arguments
                        // pairwise, so two types with the same root but different arguments are
                        // rejected.
                        return equivalentBytecodeName(GenericTypeInfoUtil.getRootType(left), GenericTypeInfoUtil.getRootType(right))
                                && isEquivalent(left.getTypeArguments(), right.getTypeArguments());
                    case INTERNAL:
                    case JAVA:
                    case SOBJECT:
                        return equivalentBytecodeName(left, right);
                    case FLOW:
                    case ARGUMENT:
                    case SCALAR:
                    case MODIFIER:
                    case VF:
                    default:
                        return false;
                }
            case JAVA:
                switch (rightType) {
                    case STANDARD:
                        // Arguments are swapped so the helper always receives the standard type
                        // first.
                        return isStandardTypeEquivalentToJavaType(right, (JavaTypeInfo) left);
                    case INTERNAL:
                    case JAVA:
                    case SCALAR:
                    case SOBJECT:
                        return equivalentBytecodeName(left, right);
                    case FLOW:
                    case ARGUMENT:
                    case GENERIC:
                    case MODIFIER:
                    case VF:
                    default:
                        return false;
                }
            case SCALAR:
                switch (rightType) {
                    case JAVA:
                    case SCALAR:
                        return equivalentBytecodeName(left, right);
                    case INTERNAL:
                    case FLOW:
                    case ARGUMENT:
                    case STANDARD:
                    case GENERIC:
                    case MODIFIER:
                    case SOBJECT:
                    case VF:
                    default:
                        return false;
                }
            case MODIFIER:
                switch (rightType) {
                    case MODIFIER:
                        // Modifier and annotation types match only each other, by Apex name.
                        return equivalentApexName(left, right);
                    case INTERNAL:
                    case FLOW:
                    case SCALAR:
                    case JAVA:
                    case ARGUMENT:
                    case STANDARD:
                    case GENERIC:
                    case SOBJECT:
                    case VF:
                    default:
                        return false;
                }
            case GENERIC:
                switch (rightType) {
                    case INTERNAL:
                    case GENERIC:
                        return equivalentBytecodeName(GenericTypeInfoUtil.getRootType(left), GenericTypeInfoUtil.getRootType(right))
                                && isEquivalent(left.getTypeArguments(), right.getTypeArguments());
                    case FLOW:
                    case MODIFIER:
                    case JAVA:
                    case STANDARD:
                    case SCALAR:
                    case ARGUMENT:
                    case SOBJECT:
                    case VF:
                    default:
                        return false;
                }
            case SOBJECT:
                switch (rightType) {
                    case INTERNAL:
                        return equivalentBytecodeName(left, right);
                    case SOBJECT:
                        // Both sides are reduced to their SObjectTypeInfo before their creation
                        // names are compared.
                        return equivalentSObjectBytecodeNames(SObjectTypeInfoUtil.getSObjectTypeInfoFromType(left),
                                SObjectTypeInfoUtil.getSObjectTypeInfoFromType(right));
                    case FLOW:
                    case JAVA:
                    case STANDARD:
                    case ARGUMENT:
                    case SCALAR:
                    case GENERIC:
                    case MODIFIER:
                    case VF:
                    default:
                        return false;
                }
            case ARGUMENT:
                switch (rightType) {
                    case ARGUMENT:
                        // Argument types match only other argument types, by Apex name.
                        return equivalentApexName(left, right);
                    case JAVA:
                    case INTERNAL:
                    case SCALAR:
                    case MODIFIER:
                    case STANDARD:
                    case SOBJECT:
                    case GENERIC:
                    case FLOW:
                    case VF:
                    default:
                        return false;
                }
            case VF:
                switch (rightType) {
                    case VF:
                        return equivalentBytecodeName(left, right);
                    case FLOW:
                    case INTERNAL:
                    case SCALAR:
                    case MODIFIER:
                    case JAVA:
                    case STANDARD:
                    case ARGUMENT:
                    case SOBJECT:
                    case GENERIC:
                    default:
                        return false;
                }
            case FLOW:
                switch (rightType) {
                    case FLOW:
                        return equivalentBytecodeName(left, right);

                    case VF:
                    case SCALAR:
                    case MODIFIER:
                    case JAVA:
                    case INTERNAL:
                    case STANDARD:
                    case ARGUMENT:
                    case SOBJECT:
                    case GENERIC:
                    default:
                        return false;
                }
        }
        // Every enum constant has a case above that returns, so this line only satisfies the
        // compiler's definite-return rule for a switch over an enum.
        return false;
    }

    @Override
    protected boolean doEquivalent(@Nonnull TypeInfo left, @Nonnull TypeInfo right) {
        // Delegates to the strict check with right as the first operand, so the row used is the
        // one for right's kind.
        return isEquivalent(right, left);
    }

    @Override
    protected int doHash(@Nonnull TypeInfo type) {
        return type.getBytecodeName().hashCode();
    }

    @Override
    public String toString() {
        return "eq";
    }
}
