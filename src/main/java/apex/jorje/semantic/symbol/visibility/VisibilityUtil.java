/*
 * Holds the shared rule checks behind member and type visibility: ranking of access modifiers,
 * sfdcOnly gating of types and members, the private-API and certified-Apex annotations, and
 * namespace or package matching for second-generation packaging. Each check is a stateless static
 * predicate over modifiers, types and an AccessEvaluator. Callers such as MethodCallVisibility
 * combine several of them and refuse access when any one returns false.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import java.util.Objects;

public class VisibilityUtil {
    /**
     * Checks run from highest to lowest, so a group holding both GLOBAL and PUBLIC scores 4; a
     * group with none of the three, such as a private one, scores 0, and 1 is never returned.
     */
    public static int getScore(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return 4;
        } else if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return 3;
        } else if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return 2;
        }
        return 0;
    }

    /**
     * Same order as getScore, but falls back to PRIVATE instead of a score, so an empty group
     * reports PRIVATE.
     */
    public static ModifierTypeInfo getHighestVisibilityModifier(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return ModifierTypeInfos.GLOBAL;
        } else if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return ModifierTypeInfos.PUBLIC;
        } else if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return ModifierTypeInfos.PROTECTED;
        }
        return ModifierTypeInfos.PRIVATE;
    }

    // Verify that child isn't lower in score. Note that global = public for override purposes.
    public static boolean isLowerForOverride(ModifierGroup parent, ModifierGroup child) {
        // Example: a global parent (4, lowered to 3) with a public child (3) gives false, while a
        // public parent (3) with a protected child (2) gives true.
        int parentScore = getScore(parent);
        int childScore = getScore(child);
        if (parentScore == 4) {
            parentScore = 3;
        }
        return parentScore > childScore;
    }

    /**
     * Only the target's own modifiers matter; a target without SFDC_ONLY is visible to everyone,
     * otherwise the referencing type must pass isApexTrusted.
     */
    public static boolean isTypeSfdcOnlyVisible(SymbolResolver symbols, TypeInfo referencingType, TypeInfo targetType) {
        return !targetType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                || isApexTrusted(symbols.getAccessEvaluator(), referencingType);
    }

    /**
     * Trust comes either from the code unit of the given type or from the evaluator's
     * internal-sfdc access, independent of the type's modifiers.
     */
    static boolean isApexTrusted(AccessEvaluator accessEvaluator, TypeInfo type) {
        return type.getCodeUnitDetails().isTrusted() ||
                accessEvaluator.hasInternalSfdc();
    }

    static boolean isMemberSfdcOnlyVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo memberDefiningType,
            ModifierGroup memberModifiers,
            JavaSfdcOnlyAnnotation methodJavaSfdcOnlyAnnotation) {

        // When a Java sfdcOnly annotation is present it alone decides the result; the
        // defining-type and member-modifier checks below are never reached.
        if (methodJavaSfdcOnlyAnnotation != null) {
            // testing restrictions, when present, are ANDed with everything else
            if ((methodJavaSfdcOnlyAnnotation.isAllowOnlyInTesting()
                    && ! accessEvaluator.isRunningTests()) ||
                    (methodJavaSfdcOnlyAnnotation.isAllowOnlyInRealTesting()
                            && ! accessEvaluator.isReallyRunningTests())) {
                // The testing-only restrictions are checked first, so not even isSfdc() can
                // override them.
                return false;
            } else if (accessEvaluator.isSfdc() || //sfdc can see all
                    (methodJavaSfdcOnlyAnnotation.isAllowTesting() && accessEvaluator.isRunningTests()) ||
                    (methodJavaSfdcOnlyAnnotation.isAllowInternalSfdc() && accessEvaluator.hasInternalSfdc()) ||
                    (methodJavaSfdcOnlyAnnotation.isAllowTrustedApplications() && accessEvaluator.isTrustedApplication(referencingType)) ||
                    (methodJavaSfdcOnlyAnnotation.isAllowInApexFiles() && accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())) ||
                    (methodJavaSfdcOnlyAnnotation.isAllowPrivate() &&
                            accessEvaluator.hasPrivateApi() && accessEvaluator.hasLocalizedTranslation())) {
                // Any one of these allowances grants access; isSfdc() grants it without consulting
                // the annotation flags.
                return true;
            }
            // An annotation that enables no matching allowance hides the member from non-sfdc
            // callers.
            return false;
        }

        // An sfdcOnly defining type hides the member unless the member explicitly disables sfdcOnly.
        if (memberDefiningType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)) {
            if (!isApexTrusted(accessEvaluator, referencingType) && !StandardAnnotationsUtil
                    .isSfdcOnlyExplicitlyDisabled(memberModifiers)) {
                return false;
            }
        }

        // Even when the defining type is not sfdcOnly, a member that enables sfdcOnly itself is
        // visible only to trusted Apex.
        if (StandardAnnotationsUtil.isSfdcOnlyEnabled(memberModifiers)) {
            if (!isApexTrusted(accessEvaluator, referencingType)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Visible unless the method or its defining type carries PRIVATE_API; with the annotation on
     * either one, the PRIVATE_API org permission is required.
     */
    public static boolean isMethodPrivateApiVisible(
            AccessEvaluator accessEvaluator,
            ModifierGroup methodModifiers,
            ModifierGroup methodDefiningTypeModifiers) {
        return !(methodModifiers.has(AnnotationTypeInfos.PRIVATE_API)
                || methodDefiningTypeModifiers.has(AnnotationTypeInfos.PRIVATE_API))
                || accessEvaluator.hasPermission(PlaceholderOrgPerm.PRIVATE_API);
    }

    /**
     * Same shape as isMethodPrivateApiVisible, with ALLOW_CERTIFIED_APEX in place of PRIVATE_API
     * and a trusted-application check on the referencing type in place of the permission.
     */
    static boolean isMethodAllowCertifiedApexVisible(TypeInfo referencingType,
            AccessEvaluator accessEvaluator,
            ModifierGroup methodModifiers,
            ModifierGroup methodDefiningTypeModifiers) {
        return !(methodModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX)
                || methodDefiningTypeModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX))
                || accessEvaluator.isTrustedApplication(referencingType);
    }

    // True when the referencing type isn't anonymous and both types share the same non-empty namespace.
    private static boolean areSameNamespaceAndIndividuallyPackaged(TypeInfo referencingType, TypeInfo memberDefiningType) {
        return referencingType.getUnitType() != UnitType.ANONYMOUS
                && Namespace.equals(referencingType, memberDefiningType)
                && !Namespace.isEmptyOrNull(memberDefiningType.getNamespace());
    }

    /**
     * Here we need to determine if the type is visible in a packaging context.
     */
    static boolean isTypeVisibleInPackaging(AccessEvaluator accessEvaluator, TypeInfo referencingType, TypeInfo targetType) {
        // Outside a second-generation packaging namespace, and for mocked referencing code or
        // trusted targets, only namespace equality counts. Otherwise, when non-anonymous code and
        // the target share a non-empty namespace, their all-package IDs must also match, so two
        // units in one namespace but different packages do not see each other.
        if (!accessEvaluator.isSecondGenerationPackagingNamespace(referencingType.getNamespace())) {
            return Namespace.equals(referencingType, targetType);
        }

        // REFERENCING mock! (make only mocked API visible)
        if (referencingType.getCodeUnitDetails().isMocked()) {
            return Namespace.equals(referencingType, targetType);
        }

        // Trusted check
        if (targetType.getCodeUnitDetails().isTrusted()) {
            return Namespace.equals(referencingType, targetType);
        }

        // First-party check
        return areSameNamespaceAndIndividuallyPackaged(referencingType, targetType)
                ? Objects.equals(referencingType.getCodeUnitDetails().getAllPackageId(),
                targetType.getCodeUnitDetails().getAllPackageId())
                : Namespace.equals(referencingType, targetType);
    }

    /**
     * Mirrors isTypeVisibleInPackaging, but namespaces are compared with equalsGlobal rather than
     * Namespace.equals, and the trusted branch compares from the member's side.
     */
    static boolean isMemberVisibleInPackaging(AccessEvaluator accessEvaluator,
            TypeInfo referencingType, TypeInfo memberDefiningType) {

        if (!accessEvaluator.isSecondGenerationPackagingNamespace(referencingType.getNamespace())) {
            return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
        }

        // REFERENCING mock! (make only mocked API visible)
        if (referencingType.getCodeUnitDetails().isMocked()) {
            return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
        }

        // Trusted check
        if (memberDefiningType.getCodeUnitDetails().isTrusted()) {
            return memberDefiningType.getNamespace().equalsGlobal(referencingType.getNamespace());
        }

        // Objects.equals treats two null all-package IDs as equal, so same-namespace units that
        // both lack one stay visible to each other.
        return areSameNamespaceAndIndividuallyPackaged(referencingType, memberDefiningType)
                ? Objects.equals(referencingType.getCodeUnitDetails().getAllPackageId(),
                memberDefiningType.getCodeUnitDetails().getAllPackageId())
                : referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
    }
}
