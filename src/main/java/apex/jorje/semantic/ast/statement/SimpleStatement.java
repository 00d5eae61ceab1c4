/*
 * Base for leaf statements that only emit code: traversal and validation do nothing, and the
 * statement is returnable unless told otherwise.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public abstract class SimpleStatement extends Statement {

    public SimpleStatement(AstNode definingNode) {
        // Defaults to returnable.
        this(definingNode, Returnable.YES);
    }

    public SimpleStatement(AstNode definingNode, Returnable isReturnable) {
        super(definingNode);

        if (isReturnable == Returnable.YES) {
            this.setReturnable();
        }
    }

    /**
     * Not even visit or visitEnd is called, so visitors never see these nodes.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    public enum Returnable {
        NO, YES
    }
}
