/*
 * Rejects the namespace accessible annotation on properties in code below V228. Methods, types and
 * plain fields are accepted at any version.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

public class NamespaceAccessiblePropertyContextRule implements AnnotationContextRule {
    private static final NamespaceAccessiblePropertyContextRule INSTANCE = new NamespaceAccessiblePropertyContextRule();

    public static AnnotationContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {

    }

    @Override
    public void validate(FieldContext context) {
        // Example: a property in code at a version below V228 gets a minimum-version error that
        // names V228's external version string. A plain field at the same version passes.
        if (context.getElement() == Element.PROPERTY && context.getVersion().isLessThan(Version.V228)) {
            context.addNodeError(I18nSupport.getLabel("modifier.min.version", AnnotationTypeInfos.NAMESPACE_ACCESSIBLE, Element.PROPERTY, Version.V228.getExternal()));
        }
    }

    @Override
    public void validate(TypeContext context) {

    }
}
