/*
 * Checks a member's VISIBLE_API_VERSION annotation against the API version of the referencing code
 * unit, returning a void success or an error message naming the member kind, the member name and
 * the violated bound. Members without the annotation always pass, as does referencing code that is
 * file-based, in an accessible system namespace, or running as sfdc or internal sfdc.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

public final class VisibleApiVersionUtil {

    public static Result<Void> checkApiVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            String memberName,
            ModifierGroup targetModifiers,
            Member.Type type) {

        ModifierOrAnnotation annotation =
                targetModifiers.get(AnnotationTypeInfos.VISIBLE_API_VERSION);

        if (annotation == null) {
            return VoidResult.of();
        }

        Version version = referencingType.getCodeUnitDetails().getVersion();

        if (skipVersionCheck(accessEvaluator, referencingType)) {
            return VoidResult.of();
        }

        // Both bounds are inclusive: a referencing version equal to minApiVersion passes, and only
        // a strictly lower one fails. The parameter holds an internal version number, while the
        // message shows its external form.
        AnnotationParameter minApiParameter = annotation.getParameter("minApiVersion");
        if (minApiParameter != null) {
            int minApi = minApiParameter.getIntegerValue();

            Version minApiVersion = Version.fromInternal(minApi);
            if (version.isLessThan(minApiVersion)) {
                return Result.error(
                        I18nSupport.getLabel(
                                "not.visible.min.version",
                                type.getNameForMessage(),
                                memberName,
                                Double.toString(minApiVersion.getExternal())));
            }
        }

        // Likewise only a version strictly greater than maxApiVersion fails; either parameter may
        // be absent, which leaves that side unbounded.
        AnnotationParameter maxApiParameter = annotation.getParameter("maxApiVersion");
        if (maxApiParameter != null) {
            int maxApi = maxApiParameter.getIntegerValue();

            Version maxApiVersion = Version.fromInternal(maxApi);
            if (version.isGreaterThan(maxApiVersion)) {
                return Result.error(
                        I18nSupport.getLabel(
                                "not.visible.max.version",
                                type.getNameForMessage(),
                                memberName,
                                Double.toString(maxApiVersion.getExternal())));
            }
        }

        return VoidResult.of();
    }

    /**
     * Any one of these conditions bypasses both bounds, so the bounds apply only to code that
     * meets none of them.
     */
    private static boolean skipVersionCheck(
        AccessEvaluator accessEvaluator, TypeInfo referencingType) {

        return referencingType.getCodeUnitDetails().isFileBased()
                || accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())
                || accessEvaluator.isSfdc()
                || accessEvaluator.hasInternalSfdc();
    }
}
