package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.AbstractPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.legacy.LegacyVisibility;

/**
 * Whether types and members are visible from a referencing type. Within one top-level type (its
 * inner types included) everything is visible. Elsewhere global is visible everywhere, public
 * within the namespace, protected from subclasses and their inner types, private nowhere; test
 * code also sees @TestVisible members of its namespace. Types and members not from Apex source
 * are visible unless hidden.
 */
public final class Visibility {
    /** The modifiers of an accessor a property does not declare. */
    private static final ModifierGroup OMITTED_ACCESSOR =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.HIDDEN).build();

    /**
     * The modifiers that decide access to a variable: a property's getter for reads and its setter
     * for writes, the variable's own modifiers otherwise.
     */
    public static final VariableVisitor<ModifierGroup, CheckType> GET_VARIABLE_MODIFIERS =
            new VariableVisitor.Default<ModifierGroup, CheckType>() {
                @Override
                protected ModifierGroup _default(Variable info, CheckType checkType) {
                    return info instanceof AbstractPropertyInfo property
                            ? getAccessorModifiers(property.getProperty(), checkType) : info.getModifiers();
                }
            };

    private Visibility() {
    }

    /**
     * The getter's modifiers for a read, the setter's for a write; hidden ones for an accessor the
     * property does not declare.
     */
    private static ModifierGroup getAccessorModifiers(PropertyDescriptor property, CheckType checkType) {
        MethodInfo accessor = checkType == CheckType.CALLER_READ ? property.getGetter() : property.getSetter();
        return accessor == null ? OMITTED_ACCESSOR : accessor.getModifiers();
    }

    /**
     * Hidden types cannot be named. An unresolved type counts as visible: it has its own error.
     */
    public static boolean isTypeVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo type,
            ReferencedFromTestMethod referencedFromTestMethod,
            CheckGenericTypeArguments checkGenericTypeArguments) {
        return type.getModifiers().not(ModifierTypeInfos.HIDDEN)
                && isTypeVisibleInImplicitReference(
                        accessEvaluator, referencingType, type, referencedFromTestMethod, checkGenericTypeArguments);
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
        if (checkGenericTypeArguments == CheckGenericTypeArguments.YES) {
            for (TypeInfo argument : type.getTypeArguments()) {
                if (!isTypeVisible(accessEvaluator, referencingType, argument, referencedFromTestMethod,
                        checkGenericTypeArguments)) {
                    return false;
                }
            }
        }
        // An inner type is visible only where its enclosing types are.
        for (TypeInfo current = type; current != null; current = current.getEnclosingType()) {
            if (!current.isResolved() || !current.getCodeUnitDetails().isApexSourceBased()
                    || isInSameTopLevelType(referencingType, current)) {
                return true;
            }
            TypeInfo enclosing = current.getEnclosingType();
            AccessType access = AccessType.get(current.getModifiers(), false);
            boolean visible = access == AccessType.PUBLIC
                    ? VisibilityUtil.isTypeVisibleInPackaging(accessEvaluator, referencingType, current)
                            || isNamespaceAccessible(referencingType, current, current.getModifiers())
                    : isAccessible(accessEvaluator, referencingType, enclosing == null ? current : enclosing, access,
                            current.getModifiers());
            if (!visible && !isMemberTestVisible(accessEvaluator, referencingType, current, current.getModifiers(),
                    referencedFromTestMethod)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMethodVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            MethodInfo method,
            ReferencedFromTestMethod referencedFromTestMethod) {
        return isMemberVisible(accessEvaluator, referencingType, method, method.getModifiers(), false,
                referencedFromTestMethod);
    }

    /**
     * A property is read through its getter and written through its setter, whose modifiers decide;
     * locals are always visible.
     */
    public static boolean isMemberVariableVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            Variable variable,
            ReferencedFromTestMethod referencedFromTestMethod,
            CheckType checkType) {
        return variable.getMemberType() == Member.Type.LOCAL
                || isMemberVisible(accessEvaluator, referencingType, variable,
                        variable.accept(GET_VARIABLE_MODIFIERS, checkType),
                        variable.getMemberType() == Member.Type.PROPERTY, referencedFromTestMethod);
    }

    /**
     * accessModifiers decide the access level (an accessor's for a property); the member's own
     * modifiers carry its annotations.
     */
    private static boolean isMemberVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            Member member,
            ModifierGroup accessModifiers,
            boolean isAccessor,
            ReferencedFromTestMethod referencedFromTestMethod) {
        AccessType access = AccessType.get(accessModifiers, isAccessor);
        TypeInfo definingType = member.getDefiningType();
        if (access == AccessType.HIDDEN) {
            return false;
        }
        return !definingType.getCodeUnitDetails().isApexSourceBased()
                || isInSameTopLevelType(referencingType, definingType)
                || isAccessible(accessEvaluator, referencingType, definingType, access, member.getModifiers())
                || isMemberTestVisible(accessEvaluator, referencingType, definingType, member.getModifiers(),
                        referencedFromTestMethod)
                || LegacyVisibility.isMemberTestVisibleViaLegacyBehavior(
                        accessEvaluator, referencingType, member, referencedFromTestMethod);
    }

    /**
     * Whether access reaches a member of definingType (for a protected type, of its enclosing type)
     * from outside its top-level type.
     */
    private static boolean isAccessible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo definingType,
            AccessType access,
            ModifierGroup modifiers) {
        switch (access) {
            case GLOBAL:
                return true;
            case PUBLIC:
                return VisibilityUtil.isMemberVisibleInPackaging(accessEvaluator, referencingType, definingType)
                        || isNamespaceAccessible(referencingType, definingType, modifiers);
            case PROTECTED:
                for (TypeInfo current = referencingType; current != null; current = current.getEnclosingType()) {
                    if (TypeInfoUtil.isAncestor(current, definingType)) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * @NamespaceAccessible opens public code to the other packages of the same namespace.
     */
    private static boolean isNamespaceAccessible(TypeInfo referencingType, TypeInfo definingType, ModifierGroup modifiers) {
        return modifiers.has(AnnotationTypeInfos.NAMESPACE_ACCESSIBLE)
                && referencingType.getNamespace().equalsGlobal(definingType.getNamespace());
    }

    private static boolean isInSameTopLevelType(TypeInfo referencingType, TypeInfo definingType) {
        return TypeInfoEquivalence.isEquivalent(
                TypeInfoUtil.getTopLevel(referencingType), TypeInfoUtil.getTopLevel(definingType));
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
        return referencedFromTestMethod == ReferencedFromTestMethod.YES
                && memberModifiers.has(AnnotationTypeInfos.TEST_VISIBLE)
                && (!memberDefiningType.getCodeUnitDetails().isApexSourceBased()
                        || VisibilityUtil.isMemberVisibleInPackaging(accessEvaluator, referencingType, memberDefiningType));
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

        /**
         * HIDDEN only for a hidden accessor; otherwise the highest access keyword, PRIVATE without
         * one.
         */
        public static AccessType get(ModifierGroup modifiers, boolean isAccessor) {
            if (isAccessor && modifiers.has(ModifierTypeInfos.HIDDEN)) {
                return HIDDEN;
            }
            ModifierTypeInfo highest = VisibilityUtil.getHighestVisibilityModifier(modifiers);
            return highest == ModifierTypeInfos.GLOBAL ? GLOBAL
                    : highest == ModifierTypeInfos.PUBLIC ? PUBLIC
                    : highest == ModifierTypeInfos.PROTECTED ? PROTECTED
                    : PRIVATE;
        }
    }
}
