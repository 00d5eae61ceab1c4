/*
 * Represents an if / else-if / else chain as one statement: one IfBlockStatement per parsed if
 * block, followed by a single else statement that always exists, even when the source has no else.
 * Traversal and validation walk the if blocks and then the else in that order, inside a pushed
 * scope. Emission writes each branch and then places the shared exit label. The whole chain counts
 * as returnable only when every branch is.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.MoreLists;

import java.util.List;

import org.objectweb.asm.Label;

public class IfElseBlockStatement extends Statement {

    private final List<IfBlockStatement> ifBlockStatements;
    private final Statement elseStatement;
    /**
     * Kept separately because elseStatement is never null: a missing else is replaced by a
     * synthetic block, so this flag is the only record of whether the source had one.
     */
    private final boolean hasElseStatement;
    private final Location loc;
    /**
     * The if blocks followed by the else. This order fixes the order of traversal, validation and
     * the returnable check.
     */
    private final List<Statement> statements;
    private final LocalVariableScope locals;
    // if (a) {} else {}. <exit>.
    private Label exit;

    public IfElseBlockStatement(AstNode definingNode, Stmnt.IfElseBlock stmnt) {
        super(definingNode);
        this.loc = Locations.from(stmnt);
        this.ifBlockStatements = AstNodes.filterNullTransform(stmnt.ifBlocks,
                ifBlock -> new IfBlockStatement(this, ifBlock));
        this.hasElseStatement = stmnt.elseBlock.isPresent();
        // An else whose statement is null becomes a block holding Statement.INVALID, so validating
        // it marks it invalid and that marks the chain. With no else at all, a block holding a
        // real StatementExecuted marker at this chain's location is used instead.
        this.elseStatement = stmnt.elseBlock.map(value -> {
            if (value.stmnt == null) {
                return BlockStatement.builder()
                        .setDefiningNode(this)
                        .setStatement(Statement.INVALID)
                        .build();
            }
            return BlockStatement.builder()
                    .setDefiningNode(this)
                    .setStmnt(value.stmnt)
                    .build();
        }).orElse(BlockStatement.builder()
                .setDefiningNode(this)
                .setStatement(StatementExecuted.createReal(this, loc, true, true))
                .build());
        this.statements = MoreLists.appendList(ifBlockStatements, elseStatement);
        // Example: `if (a) { return 1; } else { return 2; }` has both branches returnable, so the
        // chain is too. A single branch that is not returnable leaves the flag false.
        if (MoreIterables.ensureAll(statements, Statement::isReturnable)) {
            this.setReturnable();
        }
        this.locals = new LocalVariableScope();
        this.exit = new Label();
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The pop sits in finally so the scope stack stays balanced even if a visitor throws.
        scope.push(this);
        try {
            // Children are visited only when visit returns true, but visitEnd runs in either case.
            if (visitor.visit(this, scope)) {
                for (Statement statement : statements) {
                    statement.traverse(visitor, scope);
                }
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
            for (Statement stmnt : statements) {
                stmnt.validate(symbols, scope);
            }

            Errors errors = scope.getErrors();
            // The chain is marked invalid if any if block or the else block is invalid.
            if (errors.isInvalid(ifBlockStatements) || errors.isInvalid(elseStatement)) {
                errors.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (IfBlockStatement ifBlockStatement : ifBlockStatements) {
            ifBlockStatement.emit(emitter);
        }
        elseStatement.emit(emitter);
        emitter.emit(exit);
        // Use a fresh exit label in case this block is emitted again.
        exit = new Label();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Returns whichever label is current. Emit replaces it afterwards, so a caller must fetch it
     * while this chain is being emitted.
     */
    public Label getExit() {
        return exit;
    }

    public List<IfBlockStatement> getIfBlocks() {
        return ifBlockStatements;
    }

    public boolean hasElseStatement() {
        return hasElseStatement;
    }
}
