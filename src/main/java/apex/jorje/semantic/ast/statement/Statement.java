/*
 * Root of all statement nodes. It records the type in which the statement is defined, taken from
 * its defining node, and a returnable flag that subclasses set. It also provides two shared
 * sentinels, NOOP and INVALID, which callers recognize by identity. toString renders a statement
 * through PrintVisitor.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public abstract class Statement implements AstNode {
    /**
     * The empty statement. It does nothing on traverse, validate or emit, and it has no defining
     * type, so asking for one throws.
     */
    public static final Statement NOOP = new Statement() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public String toString() {
            return "Noop Statement";
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {}
    };

    /**
     * A placeholder for a statement missing from the source. Validating it marks it invalid, so
     * the error reaches its parent; the else block built from a null statement is one example.
     */
    public static final Statement INVALID = new Statement() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public String toString() {
            return "Invalid Statement";
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {}

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }
    };

    private final TypeInfo definingType;
    /**
     * Stays false until a subclass calls setReturnable.
     */
    private boolean returnable;

    /**
     * Used only by the sentinels, whose defining type is null.
     */
    private Statement() {
        this(null);
    }

    protected Statement(AstNode definingNode) {
        this.definingType = definingNode == null ? null : definingNode.getDefiningType();
        this.returnable = false;
    }

    public final void setReturnable() {
        this.returnable = true;
    }

    public final boolean isReturnable() {
        return returnable;
    }

    /**
     * Copies the other statement's flag, so unlike the no-argument form it can also reset the flag
     * to false.
     */
    public final void setReturnable(Statement statement) {
        this.returnable = statement.isReturnable();
    }

    @Override
    public String toString() {
        // Prints through PrintVisitor. The sentinels override this with fixed text.
        return StackScope.evaluate(this, PrintVisitor.get());
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
