/*
 * Represents a continue statement. Validation rejects it when the scope is not inside a loop, and
 * emission records that the statement executed, then has the innermost loop context jump to its
 * continue point.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ContinueStatement extends Statement {
    private final Location loc;

    public ContinueStatement(AstNode definingNode, Stmnt.ContinueStmnt stmnt) {
        super(definingNode);

        this.loc = stmnt.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // It has no children, so traversal is only the visit/visitEnd pair.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!scope.isLooping()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.continue"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Validation guarantees an enclosing loop for valid code; the assert documents that emit
        // relies on it.
        assert !emitter.getLoopStack().isEmpty();
        emitter.emitStatementExecuted(loc, true, false);
        emitter.getLoopStack().emitContinue(loc);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
