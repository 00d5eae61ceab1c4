package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * What a rule sees of the declaration it checks. Errors mark the declaring node invalid:
 * addNodeError at the node's location, addError at the location of the modifier being checked
 * (see setLoc), or the node's when there is none.
 */
public abstract class AnnotationContext {
    private final AstNode node;
    private final SymbolResolver symbols;
    private final Errors errors;
    private final TypeInfo definingType;
    private final ModifierGroup modifiers;
    private final Element element;
    private Location loc;

    AnnotationContext(SymbolScope scope, AstNode node, TypeInfo definingType, ModifierGroup modifiers,
            Element element) {
        this.node = node;
        this.symbols = scope.getSymbols();
        this.errors = scope.getErrors();
        this.definingType = definingType;
        this.modifiers = modifiers;
        this.element = element;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    /**
     * The version of the code unit that defines the declaration.
     */
    public Version getVersion() {
        return definingType.getCodeUnitDetails().getVersion();
    }

    public Element getElement() {
        return element;
    }

    /**
     * Sets where the modifier under check is written; null stands for the node's location.
     */
    public void setLoc(Location loc) {
        this.loc = loc;
    }

    public void addNodeError(String message) {
        errors.markInvalid(node, message);
    }

    public void addError(String message) {
        if (loc == null) {
            addNodeError(message);
        } else {
            errors.markInvalid(node, loc, message);
        }
    }
}
