/*
 * Wraps one expression as a statement. The constructor builds the expression node and marks it
 * top-level when the parsed form allows it. Validation marks the statement invalid along with its
 * expression. Emission records execution, emits the expression and discards any value left over.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * An expression run for its effect. A top-level expression (assignment, call, increment) leaves
 * nothing on the stack; any other value is popped.
 */
public class ExpressionStatement extends Statement {
    private final Location loc;
    private final Expression expression;

    public ExpressionStatement(AstNode definingNode, Stmnt.ExpressionStmnt stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.expression = AstNodes.get().create(this, stmnt.expr);
        // The flag must be set here, before emit, because isTopLevel decides whether a POP
        // follows. A call is marked top-level and leaves no value; an expression such as 1 + 2 is
        // not, so its result is popped.
        if (TopLevel.canBeTopLevel(stmnt.expr)) {
            expression.setTopLevel();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        // Without this POP, the value of a non-top-level expression would stay on the operand
        // stack after the statement ends.
        if (!expression.isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
