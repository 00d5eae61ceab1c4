/*
 * Dependencies that carry a source location and hand themselves to a visitor by kind, typed or
 * untyped.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Locatable;

public interface ExternalDependency extends Locatable {

    <T> T accept(ExternalDependencyVisitor<T> visitor);

    interface ExternalDependencyVisitor<T> {
        T visit(TypedExternalDependency dependency);
        T visit(UntypedExternalDependency dependency);
    }
}
