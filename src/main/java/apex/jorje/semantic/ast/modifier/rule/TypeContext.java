package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.SymbolScope;

/**
 * A type declaration under check by the rules of its modifiers; node is its compilation.
 */
public class TypeContext extends AnnotationContext {
    public TypeContext(SymbolScope scope, AstNode node) {
        super(scope, node, node.getDefiningType(), node.getDefiningType().getModifiers(),
                Element.of(node.getDefiningType().getUnitType()));
    }
}
