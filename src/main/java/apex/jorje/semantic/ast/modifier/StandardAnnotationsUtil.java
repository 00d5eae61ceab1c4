/*
 * Both methods look up the SfdcOnly annotation in the group. Only a "value" parameter, matched
 * ignoring case, whose boolean is false counts as turning it off.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

/**
 * Reads the internal-only annotation: @SfdcOnly is on unless its value is false.
 */
public final class StandardAnnotationsUtil {
    private StandardAnnotationsUtil() {
    }

    public static boolean isSfdcOnlyEnabled(ModifierGroup modifiers) {
        return modifiers.has(AnnotationTypeInfos.SFDC_ONLY) && !isSfdcOnlyExplicitlyDisabled(modifiers);
    }

    public static boolean isSfdcOnlyExplicitlyDisabled(ModifierGroup modifiers) {
        ModifierOrAnnotation annotation = modifiers.get(AnnotationTypeInfos.SFDC_ONLY);
        AnnotationParameter value = annotation == null ? null : annotation.getParameter("value");
        // An absent annotation, or one without that parameter, is never disabled.
        return value != null && !value.getBooleanValue();
    }
}
