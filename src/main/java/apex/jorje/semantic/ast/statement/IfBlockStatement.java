/*
 * Represents one if or else-if arm of an IfElseBlockStatement, made of a condition and a body
 * wrapped as a block. Emission tests the condition and emits the body. It then jumps to the
 * enclosing block's shared exit unless the body ends in a return, and places the false label so
 * that control falls through to the next arm. Its location is the enclosing block's.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;

import apex.jorje.data.Location;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

public class IfBlockStatement extends Statement {
    private final IfElseBlockStatement ifElseBlock;
    private final Condition condition;
    private final Statement statement;

    IfBlockStatement(IfElseBlockStatement ifElseBlock, IfBlock ifBlock) {
        super(ifElseBlock);

        this.ifElseBlock = ifElseBlock;
        this.condition = new StandardCondition(this, ifBlock.expr);
        this.statement = BlockStatement.builder().setDefiningNode(this).setStmnt(ifBlock.stmnt).build();

        // The arm's returnability follows its body block.
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        statement.validate(symbols, scope);

        // The arm is invalid if either its condition or its body is invalid.
        if (scope.getErrors().isInvalid(condition, statement)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // getFalseLabel emits the test and returns the label reached when the condition is false;
        // the body follows it directly.
        Label falseLabel = condition.getFalseLabel(emitter);
        statement.emit(emitter);

        // No jump to the exit when the block already ends in a return.
        if (!StatementUtil.isLastStatementReturnable(statement)) {
            emitter.emitJump(ifElseBlock.getLoc(), GOTO, ifElseBlock.getExit());
        }

        emitter.emit(falseLabel);
    }

    @Override
    public Location getLoc() {
        return ifElseBlock.getLoc();
    }
}
