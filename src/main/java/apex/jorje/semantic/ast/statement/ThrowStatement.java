/*
 * Builds the AST node for a throw statement. It is always returnable, because control never
 * continues past it. Validation checks the thrown expression and then requires its type to be an
 * exception type. Emission evaluates the expression and throws the resulting reference.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import static org.objectweb.asm.Opcodes.ATHROW;

public class ThrowStatement extends Statement {

    private final Location loc;
    private final Expression expression;

    public ThrowStatement(AstNode definingNode, Stmnt.ThrowStmnt stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.expression = AstNodes.get().create(this, stmnt.expr);
        // Marking a throw returnable lets enclosing blocks, such as a switch or a try, treat this
        // path as one that does not fall through.
        setReturnable();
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
        // When the expression already failed, the exception-type check is skipped, because its
        // type cannot be relied on.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        boolean isException = ExceptionTypeInfoUtil.isException(getDefiningType(), expression.getType());
        if (!isException) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.throw.exception", expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);

        expression.emit(emitter);
        // ATHROW throws the reference that the expression left on the operand stack.
        emitter.emit(loc, ATHROW);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
