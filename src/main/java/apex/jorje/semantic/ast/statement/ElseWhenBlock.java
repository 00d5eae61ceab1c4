/*
 * Holds the else branch of a switch. Its one statement is created under the owning switch, and
 * traverse, validate and emit each pass to that statement. The defining type comes from the
 * switch, and emission ends by jumping to the switch's exit label.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * when else: its body runs when no earlier block matched, then leaves through the switch exit.
 */
public class ElseWhenBlock implements WhenBlock {
    private final SwitchStatement switchStatement;
    private final Location loc;
    private final Statement statement;

    ElseWhenBlock(SwitchStatement switchStatement, apex.jorje.data.ast.WhenBlock.ElseWhen elseWhen) {
        this.switchStatement = switchStatement;
        this.loc = elseWhen.getLoc();
        this.statement = AstNodes.get().create(switchStatement, elseWhen.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        statement.validate(symbols, scope);
        if (scope.getErrors().isInvalid(statement)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        statement.emit(emitter);
        // When isReturnable is true, no jump is added. Otherwise a GOTO to the switch's exit label
        // stops control from running into whatever is emitted after this block.
        if (!statement.isReturnable()) {
            emitter.emitJump(switchStatement.getLoc(), GOTO, switchStatement.getExit());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return switchStatement.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public Statement getBlock() {
        return statement;
    }
}
