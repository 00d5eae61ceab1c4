/*
 * Rejects the transient modifier on top-level types. Nested types, methods and fields pass, since
 * they are never checked.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class TransientContextRule implements AnnotationContextRule {
    private static final AnnotationContextRule INSTANCE = new TransientContextRule();

    private TransientContextRule() {}

    public static AnnotationContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {}

    @Override
    public void validate(FieldContext context) {}

    @Override
    public void validate(TypeContext context) {
        if (TypeInfoUtil.isTopLevel(context.getDefiningType())) {
            // Uses addError with the modifier and the context's element as label arguments,
            // instead of a plain node error.
            context.addError(I18nSupport.getLabel(
                                     "modifier.is.not.allowed",
                                     ModifierTypeInfos.TRANSIENT,
                                     context.getElement()));
        }
    }
}
