/*
 * Declares an AST node used as a branch test, whose getFalseLabel gives the label the emitted code
 * jumps to when the test is false. NOOP emits nothing, validates nothing and returns a null label.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

public interface Condition extends AstNode {
    Condition NOOP = new Condition() {
        @Override
        public Label getFalseLabel(Emitter emitter) {
            return null;
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public TypeInfo getDefiningType() {
            // NOOP has no defining type, so asking it for one fails.
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * The returned label is the jump target for the false outcome; callers should expect that
     * obtaining it may emit the test's code.
     */
    Label getFalseLabel(Emitter emitter);
}
