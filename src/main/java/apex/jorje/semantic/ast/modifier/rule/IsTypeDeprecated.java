/*
 * Visitor that answers whether a type is deprecated as seen from one namespace. The type must
 * carry the deprecated annotation and belong to that namespace. A generic type also counts when
 * this visitor flags any of its type arguments.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class IsTypeDeprecated extends TypeInfoVisitor.Default<Boolean> {

    private final Namespace namespace;

    public IsTypeDeprecated(Namespace namespace) {
        this.namespace = namespace;
    }

    @Override
    protected Boolean _default(TypeInfo type) {
        // A deprecated type from another namespace is not flagged.
        return type.getModifiers().has(AnnotationTypeInfos.DEPRECATED) &&
        Namespace.equals(namespace, type.getNamespace());
    }

    @Override
    public Boolean visit(GenericTypeInfo type) {
        return _default(type) || type.orArguments(this);
    }
}
