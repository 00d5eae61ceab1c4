package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The modifiers of a declaration as a node of the tree: it resolves their annotations, checks
 * them against the declaration and writes them into the emitted class.
 */
public class ModifierNode implements AstNode {
    private final AstNode definingNode;
    private final TypeInfo definingType;
    private final ModifierGroup modifiers;

    public ModifierNode(AstNode definingNode, ModifierGroup modifiers) {
        this(definingNode, definingNode.getDefiningType(), modifiers);
    }

    /**
     * For emitting only: there is no declaring node.
     */
    public ModifierNode(TypeInfo definingType, ModifierGroup modifiers) {
        this(null, definingType, modifiers);
    }

    private ModifierNode(AstNode definingNode, TypeInfo definingType, ModifierGroup modifiers) {
        this.definingNode = definingNode;
        this.definingType = definingType;
        this.modifiers = modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        throw new UnsupportedOperationException("TODO: report unknown annotations and modifiers not allowed on the"
                + " declaring node, then run each one's AnnotationRuleGroup on a Method/Field/TypeContext of it");
    }

    @Override
    public void emit(Emitter emitter) {
        throw new UnsupportedOperationException("TODO: write the keywords and annotations with their parameters into"
                + " the annotation of emitter.getAnnotationVisitor().get()");
    }

    public void resolve() {
        modifiers.resolve();
    }


    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return modifiers.getLoc();
    }
}
