package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Whether types and members are visible from a referencing type.
 */
public final class Visibility {

    /**
     * The modifiers that decide access to a variable: a property's getter for reads and its setter
     * for writes, the variable's own modifiers otherwise.
     */
    public static final VariableVisitor<ModifierGroup, CheckType> GET_VARIABLE_MODIFIERS =
            new VariableVisitor.Default<ModifierGroup, CheckType>() {
                @Override
                protected ModifierGroup _default(Variable info, CheckType checkType) {
                    return info.getModifiers();
                }

                @Override
                public ModifierGroup visit(StandardPropertyInfo info, CheckType checkType) {
                    throw new UnsupportedOperationException("TODO: the getter modifiers for CALLER_READ, the setter modifiers for CALLER_WRITE");
                }

                @Override
                public ModifierGroup visit(TriggerPropertyInfo info, CheckType checkType) {
                    throw new UnsupportedOperationException("TODO: the getter modifiers for CALLER_READ, the setter modifiers for CALLER_WRITE");
                }
            };

    private Visibility() {
    }

    public static boolean isTypeVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo type,
            ReferencedFromTestMethod referencedFromTestMethod,
            CheckGenericTypeArguments checkGenericTypeArguments) {
        throw new UnsupportedOperationException("TODO: whether type (and its type arguments when asked) may be named from referencingType");
    }

    /**
     * As isTypeVisible, for a type the code uses without naming it, e.g. a method's return type.
     */
    public static boolean isTypeVisibleInImplicitReference(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo type,
            ReferencedFromTestMethod referencedFromTestMethod,
            CheckGenericTypeArguments checkGenericTypeArguments) {
        throw new UnsupportedOperationException("TODO: whether type may be used without being named from referencingType");
    }

    public static boolean isMethodVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            MethodInfo method,
            ReferencedFromTestMethod referencedFromTestMethod) {
        throw new UnsupportedOperationException("TODO: whether method's access modifiers let referencingType call it");
    }

    public static boolean isMemberVariableVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            Variable variable,
            ReferencedFromTestMethod referencedFromTestMethod,
            CheckType checkType) {
        throw new UnsupportedOperationException("TODO: whether the variable's (or accessor's) access modifiers let referencingType read or write it");
    }

    /**
     * Whether a member with the given modifiers, defined in memberDefiningType, is visible to test
     * code such as @TestVisible members.
     */
    public static boolean isMemberTestVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo memberDefiningType,
            ModifierGroup memberModifiers,
            ReferencedFromTestMethod referencedFromTestMethod) {
        throw new UnsupportedOperationException("TODO: whether test code in referencingType may see the member despite its access modifiers");
    }

    /**
     * Whether the variable is being read or written.
     */
    public enum CheckType {
        CALLER_READ,
        CALLER_WRITE
    }

    public enum CheckGenericTypeArguments {
        YES,
        NO
    }

    public enum ReferencedFromTestMethod {
        YES,
        NO;

        public static ReferencedFromTestMethod fromBoolean(boolean isTestMethod) {
            return isTestMethod ? YES : NO;
        }
    }

    /**
     * The access level that a set of modifiers grants.
     */
    public enum AccessType {
        GLOBAL,
        PUBLIC,
        PROTECTED,
        PRIVATE,
        HIDDEN;

        public static AccessType get(ModifierGroup modifiers, boolean isAccessor) {
            throw new UnsupportedOperationException("TODO: the access level of modifiers; HIDDEN for a hidden (e.g. omitted) accessor");
        }
    }
}
