package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * for (type name : iterable) body. The loop variable is declared in the loop's own scope and each
 * element is stored into it before the body runs.
 */
public class ForEachStatement extends Statement {
    private final Location loc;
    private final LocalVariableScope locals;
    private final ForEachInitFactory.ForEachVariable variable;
    private final Expression iterable;
    private final Statement body;

    public ForEachStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.EnhancedForControl forControl) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.locals = new LocalVariableScope();
        this.variable = ForEachInitFactory.create(this, forControl);
        this.iterable = AstNodes.get().create(this, forControl.init.expr.get());
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt.stmnt).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                iterable.traverse(visitor, scope);
                variable.declaration.traverse(visitor, scope);
                variable.expression.traverse(visitor, scope);
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        throw new UnsupportedOperationException("TODO: in this scope, validate the iterable (a List, Set or query;"
                + " see ListCreatorVisitors), the declaration, the store and the body, check the element type is"
                + " assignable to the declared type, and mark this invalid when a part is");
    }

    @Override
    public void emit(Emitter emitter) {
        throw new UnsupportedOperationException("TODO: within Loops.emit, iterate the iterable (query results in"
                + " batches), storing each element through variable.expression before the body");
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
