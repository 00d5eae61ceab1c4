/*
 * Computes the error messages for calling a method from a referencing type; an empty list means
 * the call is allowed. It first settles access to the method itself through the helpers in
 * VisibilityUtil and Visibility, and returns at once with a single message if any of them refuses.
 * Only after that does it check the return and parameter types, adding one message for each type
 * that is not visible.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods are visible if and only if:
 * <p>
 * - It is visible relative to the current code unit for both context and permissions
 * - Its return type and parameter types are visible, where these are checked
 */
public class MethodCallVisibility {

    /**
     * Treat the result as read-only, since one path returns an immutable list. Example: a visible
     * method with a visible return type and two parameter types that are not visible yields
     * exactly two parameter messages.
     */
    public static List<String> calculate(
            TypeInfo referencingType,
            AccessEvaluator accessEvaluator,
            Visibility.ReferencedFromTestMethod referencedFromTestMethod,
            MethodInfo method) {

        List<String> errorMessages = new ArrayList<>();

        // If it isn't visible we're done.
        boolean isSfdcOnlyVisible =
                VisibilityUtil.isMemberSfdcOnlyVisible(
                        accessEvaluator,
                        referencingType,
                        method.getDefiningType(),
                        method.getModifiers(),
                        method.getJavaSfdcOnlyAnnotation());

        // Non-user constructors of sfdcOnly types stay visible to references from versions before V186.
        if (!isSfdcOnlyVisible
                && method.isConstructor()
                && method.getDefiningType().getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                && method.getGenerated() != Generated.USER
                && referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V186)
        ) {
            // No messages: this case skips the remaining permission checks as well as the
            // parameter and return type checks.
            return ImmutableList.of();
        }

        // The four checks are joined with ||, so the first failing one short-circuits the rest;
        // whichever one fails, the message is the same generic not-visible label.
        if (!isSfdcOnlyVisible
                || !VisibilityUtil.isMethodPrivateApiVisible(accessEvaluator, method.getModifiers(),
                method.getDefiningType().getModifiers())
                || !VisibilityUtil.isMethodAllowCertifiedApexVisible(referencingType, accessEvaluator,
                method.getModifiers(), method.getDefiningType().getModifiers())
                || !Visibility.isMethodVisible(
                        accessEvaluator,
                        referencingType,
                        method,
                        referencedFromTestMethod)) {
            errorMessages.add(I18nSupport.getLabel("method.not.visible", method));
            return errorMessages;
        }

        // The return type goes through the implicit-reference check while each parameter type goes
        // through the plain type check; neither inspects generic type arguments.
        if (shouldCheckParamsAndReturnTypes(method, referencingType.getCodeUnitDetails().getVersion())) {
            // Now we need to check the parameter and return types.
            boolean isReturnTypeNotVisible = !Visibility.isTypeVisibleInImplicitReference(
                    accessEvaluator,
                    referencingType,
                    method.getReturnType(),
                    referencedFromTestMethod,
                    Visibility.CheckGenericTypeArguments.NO);

            if (isReturnTypeNotVisible) {
                errorMessages.add(I18nSupport
                        .getLabel("method.return.type.not.visible", method.getReturnType(), method.getSignature()));
            }

            // Every parameter type is checked, so a method with several invisible parameter types
            // reports each of them, after any return type message.
            for (TypeInfo parameterType : method.getParameterTypes()) {
                boolean isParameterTypeNotVisible = !Visibility.isTypeVisible(
                        accessEvaluator,
                        referencingType,
                        parameterType,
                        referencedFromTestMethod,
                        Visibility.CheckGenericTypeArguments.NO);

                if (isParameterTypeNotVisible) {
                    errorMessages.add(
                            I18nSupport.getLabel("method.parameter.type.not.visible", parameterType, method.getSignature()));
                }
            }
        }
        return errorMessages;
    }

    /**
     * Example: a constructor on an Apex object type, where both the referencing code and the
     * defining type are at or below COMPILER_RELEASE, gives false and skips the type checks; the
     * same constructor referenced from a later version gives true. Types whose basic type is not
     * an Apex object are never checked.
     */
    private static boolean shouldCheckParamsAndReturnTypes(MethodInfo method, Version referencingVersion) {
        Version methodVersion = method.getDefiningType().getCodeUnitDetails().getVersion();

        boolean isAConstructorReferredPriorToCompilerRelease = method.isConstructor()
                && referencingVersion.isLessThanOrEqual(Version.COMPILER_RELEASE)
                && methodVersion.isLessThanOrEqual(Version.COMPILER_RELEASE);

        // Only methods of Apex object types are checked, except constructors where both sides
        // predate the compiler release.
        return method.getDefiningType().getBasicType().isApexObject()
                && !isAConstructorReferredPriorToCompilerRelease;
    }

}
