/*
 * Carries a method into the modifier rule checks. The constructor passes the method's defining
 * type and modifiers to the superclass and fixes the element to METHOD, and getMethodInfo exposes
 * the method itself.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * A method under check by the rules of its modifiers.
 */
public class MethodContext extends AnnotationContext {
    private final MethodInfo methodInfo;

    public MethodContext(SymbolScope scope, AstNode node, MethodInfo methodInfo) {
        super(scope, node, methodInfo.getDefiningType(), methodInfo.getModifiers(), Element.METHOD);
        this.methodInfo = methodInfo;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }
}
