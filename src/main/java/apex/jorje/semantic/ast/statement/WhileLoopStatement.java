/*
 * Builds, validates and emits a while loop. The constructor wraps the condition in a
 * StandardCondition and passes the body through the block builder. Traverse and validate push the
 * loop on the scope around condition then body, and emit lays the loop out inside the frame that
 * Loops.emit pushes and pops.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

/**
 * while (condition) body: the condition is tested before each iteration.
 */
public class WhileLoopStatement extends Statement {
    private final Location loc;
    private final Condition condition;
    private final Statement body;

    public WhileLoopStatement(AstNode definingNode, Stmnt.WhileLoop stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.condition = new StandardCondition(this, stmnt.condition);
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt.stmnt).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushed before visit, so the loop is still on the scope during visitEnd; the finally pops
        // it even when a visitor throws.
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                condition.traverse(visitor, scope);
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            condition.validate(symbols, scope);
            body.validate(symbols, scope);
            Errors errors = scope.getErrors();
            // Either part being invalid marks the whole loop invalid; both are validated first so
            // each reports its own errors.
            if (errors.isInvalid(condition, body)) {
                errors.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Loops.emit(emitter, body.getLoc(), loc, loop -> {
            // Layout is start, condition jumping to falseLabel when false, counter increment,
            // body, continue label, GOTO start, falseLabel; a condition false on its first test
            // leaves without the counter ever being incremented.
            Label start = new Label();
            emitter.emit(start);
            Label falseLabel = condition.getFalseLabel(emitter);
            // Comes after the condition's test, so the counter grows only for iterations actually
            // entered.
            loop.emitIterationCounterIncrement();
            body.emit(emitter);
            // The continue target sits before the jump back, so a continue goes to start and
            // retests the condition.
            loop.emitContinueLabel();
            emitter.emitJump(condition.getLoc(), GOTO, start);
            // Bound after the back jump, so a false condition exits past the loop to the point
            // where Loops.emit zeroes the counter.
            emitter.emit(falseLabel);
        });
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
