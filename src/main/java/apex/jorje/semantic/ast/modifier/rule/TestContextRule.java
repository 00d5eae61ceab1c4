/*
 * Validates the test annotation: a method with any parameter gets a node error, and so does a type
 * that is an exception. Applying the annotation to a field throws as an unexpected path.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class TestContextRule implements AnnotationContextRule {
    private static final TestContextRule INSTANCE = new TestContextRule();

    private TestContextRule() {}

    public static TestContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Only emptiness matters, so one parameter or several produce the same single error.
        if (!method.getParameters().isEmpty()) {
            context.addNodeError(I18nSupport.getLabel("test.method.cannot.have.params"));
        }
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        // The check is made on the type that carries the annotation itself.
        if (ExceptionTypeInfoUtil.isException(context.getDefiningType())) {
            context.addNodeError(I18nSupport.getLabel("test.class.must.not.be.exception"));
        }
    }
}
