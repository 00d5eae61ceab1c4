/*
 * Dispatches on the two kinds of modifier-or-annotation type, standard annotation types and
 * modifier types, returning a visitor-chosen result of type T.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

/**
 * Two-branch visitor for {@link apex.jorje.semantic.ast.modifier.ModifierOrAnnotation} objects.
 */
public interface ModifierOrAnnotationVisitor<T> {
    T visit(StandardAnnotationTypeInfo tf);

    T visit(ModifierTypeInfo tf);
}
