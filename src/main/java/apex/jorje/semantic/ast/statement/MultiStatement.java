/*
 * Wraps a list of generated nodes as one statement: traversal and validation walk the nodes in
 * list order, but its bytecode comes wholly from a separate Emit callback rather than from the
 * nodes' own emit. Validation runs inside an anonymous pseudo block, and the statement is marked
 * invalid when any node is.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * A generated body made of loose nodes: it traverses and validates them in order, outside any
 * block, and emits through the given Emit.
 */
public class MultiStatement extends Statement {
    private final Location loc;
    /**
     * Walked by traverse and validate in list order; emit never touches these nodes, so what runs
     * is decided by emitBody alone.
     */
    private final List<AstNode> statements;
    private final Emit emitBody;

    public MultiStatement(AstNode definingNode, Location loc, List<AstNode> statements, Emit emitBody) {
        super(definingNode);
        this.loc = loc;
        this.statements = statements;
        this.emitBody = emitBody;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The nodes get the same scope object with nothing pushed for this statement, and are
        // walked only when visit returns true; visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            for (AstNode statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Every node is validated; any invalid one makes this invalid.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every node is validated inside one block of its own; the finally pops it even if a
        // node's validate throws, keeping the scope's block stack balanced.
        scope.pushAnonymousPseudoBlock();
        try {
            for (AstNode statement : statements) {
                statement.validate(symbols, scope);
            }
            // Checked only after every node has been validated, so each one reports its own errors
            // first.
            if (scope.getErrors().isInvalid(statements)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.popAnonymousPseudoBlock();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitBody.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
