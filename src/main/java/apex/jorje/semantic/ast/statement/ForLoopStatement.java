/*
 * Compiles a C-style for loop from a list of init statements, a condition and control expression
 * that default to NOOP when absent, and a body wrapped as a block. Traversal and validation push
 * the loop onto the scope for their whole duration, so nested nodes see it, and pop it in a
 * finally block. Emission lays out the iteration counter, the inits, a start label, the condition
 * test, the counter increment, the body, the continue label, the control, a GOTO back to start,
 * and the false label. It then pops the loop context and zeroes the counter.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import org.objectweb.asm.Label;

/**
 * This represents the C-style for loop statement.
 *
 * for(init;condition;control)
 */
public class ForLoopStatement extends Statement {
    private final List<Statement> inits;
    private final Location loc;
    private final Condition condition;
    private final Expression control;
    private final Statement bodyStatement;

    private final LocalVariableScope locals;

    public ForLoopStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.CStyleForControl forControl) {
        super(definingNode);

        this.loc = stmnt.loc;
        this.inits = ForLoopInitFactory.create(this, stmnt.loc, forControl.inits);

        this.condition = forControl.condition
                .map((cond) -> (Condition) new StandardCondition(this, cond))
                .orElse(Condition.NOOP);

        // The control is marked top-level when TopLevel allows it, which later decides whether
        // emit must discard its result.
        this.control = forControl.control.map((c) -> {
            Expression e = AstNodes.get().create(this, c);
            if (TopLevel.canBeTopLevel(c)) {
                e.setTopLevel();
            }

            return e;
        }).orElse(Expression.NOOP);

        this.bodyStatement = BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt.stmnt).build();

        this.locals = new LocalVariableScope();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushing before visit and popping in finally keeps the scope stack balanced even when a
        // visitor throws.
        scope.push(this);

        try {
            if (visitor.visit(this, scope)) {
                for (Statement statement : inits) {
                    statement.traverse(visitor, scope);
                }
                condition.traverse(visitor, scope);
                control.traverse(visitor, scope);
                bodyStatement.traverse(visitor, scope);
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
            for (Statement statement : inits) {
                statement.validate(symbols, scope);
            }

            condition.validate(symbols, scope);

            control.validate(symbols, scope);

            bodyStatement.validate(symbols, scope);

            final Errors errors = scope.getErrors();
            // Every child is validated first, then the loop is marked invalid if any init, the
            // condition, the control or the body is invalid.
            if (errors.isInvalid(inits) || errors.isInvalid(condition, control, bodyStatement)) {
                errors.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        // The loop context is pushed before any part is emitted, so continue statements in the
        // body can find it on the loop stack.
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
        loop.setTryStackSize();
        loopStack.push(loop);

        loop.emitIterationCounter();

        for (Statement init : inits) {
            init.emit(emitter);
        }

        Label start = new Label();
        emitter.emit(start);

        // Emits the condition test and returns its exit label; a null result is handled below by
        // placing a label only when one exists.
        Label falseLabel = condition.getFalseLabel(emitter);

        loop.emitIterationCounterIncrement();
        bodyStatement.emit(emitter);

        // The continue label sits before the control step. In for (i = 0; i < n; i++), a continue
        // therefore still runs i++ before the condition is retested.
        loop.emitContinueLabel();

        // A literal control expression is not emitted at all. A non-top-level control leaves a
        // value behind, which POP removes; NOOP produces nothing and so needs no POP.
        if (!ExpressionUtil.isLiteralExpression(control)) {
            control.emit(emitter);

            if (!control.isTopLevel() && control != Expression.NOOP) {
                emitter.emit(control.getLoc(), POP);
            }
        }

        emitter.emitJump(condition.getLoc(), GOTO, start);

        if (falseLabel != null) {
            emitter.emit(falseLabel);
        }

        // The pop must return the context pushed above, which means every nested loop has already
        // popped its own.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // Runs after the false label, so it executes when the loop exits through its condition.
        loop.emitZeroIterationCounter();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @SfdcCalled
    public Expression getControl() {
        return control;
    }

    public Statement getBody() {
        return bodyStatement;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
