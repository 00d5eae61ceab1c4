/*
 * Checks a class against three rules in order, stopping at the first error. The class must have no
 * user-defined instance methods, must have at least one user constructor, and every user
 * constructor must be private. Units that are not classes pass without checks. Method and field
 * contexts throw because this rule applies only to types.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;

public class NamespaceGuardContextRule implements AnnotationContextRule {
    private static final NamespaceGuardContextRule INSTANCE = new NamespaceGuardContextRule();

    @Override
    public void validate(MethodContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @VisibleForTesting
    NamespaceGuardContextRule() {}

    public static NamespaceGuardContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(TypeContext context) {
        if (context.getDefiningType().getUnitType() != UnitType.CLASS) {
            return;
        }

        // Instance methods the compiler generates are ignored; only user-defined ones are errors.
        for (MethodInfo methodInfo : context.getDefiningType().methods().getInstance()) {
            if (methodInfo.getGenerated().isUserDefined()) {
                context.addNodeError(I18nSupport.getLabel("namespace.guard.static.only"));
                return;
            }
        }

        // A class with no user constructor is reported, so an explicit private constructor is
        // required.
        if (context.getDefiningType().methods().getUserConstructors().size() == 0) {
            context.addNodeError(I18nSupport.getLabel("namespace.guard.one.private.constructor"));
            return;
        }

        // The first constructor that is not private reports the error and ends the check.
        for (MethodInfo userConstructor : context.getDefiningType().methods().getUserConstructors()) {
            if (!userConstructor.getModifiers().has(ModifierTypeInfos.PRIVATE)) {
                context.addNodeError(I18nSupport.getLabel("namespace.guard.private.constructor"));
                return;
            }
        }
    }
}
