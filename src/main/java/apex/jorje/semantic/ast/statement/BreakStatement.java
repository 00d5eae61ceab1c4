/*
 * Checks and emits a break statement. Validation only asks whether the scope is currently looping.
 * Emission records the statement as executed, then has the emitter's loop stack emit the jump out.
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

/**
 * break: leaves the innermost loop.
 */
public class BreakStatement extends Statement {
    private final Location loc;

    public BreakStatement(AstNode definingNode, Stmnt.BreakStmnt stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no children, so the result of visit is not needed and visitEnd follows at
        // once.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A break with no enclosing loop is reported here. Emit asserts that the loop stack is not
        // empty, so emit should only run once this check has passed.
        if (!scope.isLooping()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.break"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert !emitter.getLoopStack().isEmpty();
        emitter.emitStatementExecuted(loc, true, false);
        emitter.getLoopStack().emitBreak(loc);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
