package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.legacy.LegacyVisibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.Optional;

/**
 * Variables and properties are visible if and only if:
 * <p>
 * - All of its referenced types and the enclosing type are visible
 * - It is visible relative to the current code unit for both context and permissions
 */
public class VariableVisibility {
    /**
     * @return A string message or empty based upon visibility.
     */
    public static Optional<String> calculateVisibilityError(
            AccessEvaluator accessEvaluator,
            AstNode referencingNode,
            Variable variable,
            Visibility.CheckType checkType,
            Visibility.ReferencedFromTestMethod referencedFromTestMethod,
            VariableVisitor.Context context) {
        // Obtain the versions of the referencing type and the variable's defining type in order to determine visibility
        Version referencingTypeVersion = referencingNode.getDefiningType().getCodeUnitDetails().getVersion();
        Version variableVersion = variable.getDefiningType().getCodeUnitDetails().getVersion();
        // Legacy loopholes apply only when both sides are at or below COMPILER_RELEASE. A newer
        // version on either side gets the strict rules.
        boolean areLegacyRulesApplicable =
                referencingTypeVersion.isLessThanOrEqual(Version.COMPILER_RELEASE)
                        && variableVersion.isLessThanOrEqual(Version.COMPILER_RELEASE);

        boolean isReferenceVisibleThroughLoophole =
                areLegacyRulesApplicable
                        && LegacyVisibility.isReferenceExpressionVisible(
                        accessEvaluator,
                        referencingNode,
                        variable,
                        referencedFromTestMethod,
                        checkType,
                        context);

        // A legacy-visible reference expression skips every later check, including the type check.
        if (isReferenceVisibleThroughLoophole) {
            return Optional.empty();
        }

        // The property loophole waives only the member check. The type check below still runs.
        boolean isPropertyVisibleThroughLoophole =
                areLegacyRulesApplicable
                        && LegacyVisibility.isPropertyVisible(
                        accessEvaluator,
                        referencingNode,
                        variable,
                        referencedFromTestMethod,
                        checkType);

        boolean isMemberNotVisible = !isPropertyVisibleThroughLoophole
                && !Visibility.isMemberVariableVisible(
                accessEvaluator,
                referencingNode.getDefiningType(),
                variable,
                referencedFromTestMethod,
                checkType);

        if (isMemberNotVisible) {
            return Optional
                    .of(I18nSupport.getLabel("variable.not.visible", variable.getDefiningType() + "." + variable.getName()));
        }

        // We need to handle some loopholes here to allow for legacy reasons where people were able to still 'use
        // the properties even though they really should not.

        if (areLegacyRulesApplicable && variable.getModifiers().has(ModifierTypeInfos.GLOBAL)) {
            // Under legacy rules the type of a global variable is not checked.
            return Optional.empty();
        }

        boolean isMemberTypeVisible =
                isVariableTypeVisible(accessEvaluator, referencingNode.getDefiningType(), variable, referencedFromTestMethod);

        return isMemberTypeVisible ? Optional.empty()
                : Optional.of(I18nSupport.getLabel("type.not.visible", variable.getType()));
    }

    /**
     * Referencing types older than V158 never check the variable's type.
     */
    private static boolean isVariableTypeVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            Variable variable,
            Visibility.ReferencedFromTestMethod referencedFromTestMethod) {
        if (referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V158)) {
            return true;
        }

        // Either test visibility of the member or implicit-reference visibility of its type is
        // enough.
        return Visibility.isMemberTestVisible(accessEvaluator, referencingType, variable.getType(), variable.getModifiers(),
                referencedFromTestMethod)
                || Visibility.isTypeVisibleInImplicitReference(accessEvaluator, referencingType,
                variable.getType(), referencedFromTestMethod, Visibility.CheckGenericTypeArguments.NO);
    }
}
