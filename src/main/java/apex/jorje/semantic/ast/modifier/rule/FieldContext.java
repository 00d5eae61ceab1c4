package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;

/**
 * A field or property under check by the rules of its modifiers.
 */
public class FieldContext extends AnnotationContext {
    private final FieldInfo fieldInfo;

    /**
     * element is FIELD or PROPERTY.
     */
    public FieldContext(SymbolScope scope, AstNode node, FieldInfo fieldInfo, Element element) {
        super(scope, node, fieldInfo.getDefiningType(), fieldInfo.getModifiers(), element);
        this.fieldInfo = fieldInfo;
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }
}
