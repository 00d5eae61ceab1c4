/*
 * Validates the SfdcOnly annotation. Methods and fields are never checked, while a class carrying
 * the annotation is scanned for global fields.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

public class SfdcOnlyContextRule implements AnnotationContextRule {
    private static final SfdcOnlyContextRule INSTANCE = new SfdcOnlyContextRule();

    private SfdcOnlyContextRule() {}

    public static SfdcOnlyContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {}

    @Override
    public void validate(FieldContext context) {}

    @Override
    public void validate(TypeContext context) {
        if (context.getDefiningType().getUnitType() == UnitType.CLASS) {
            // Adds one identical error per global field, so a class with three global fields gets
            // three errors. Unit types other than classes are skipped.
            for (FieldInfo field : context.getDefiningType().fields().all()) {
                if (field.getModifiers().has(ModifierTypeInfos.GLOBAL)) {
                    context.addNodeError(I18nSupport.getLabel("sfdc.only.cannot.have.global.fields"));
                }
            }
        }
    }
}
