package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * A DML statement (insert, update, upsert, delete, undelete, merge) on the records its expressions
 * give. Subclasses only dispatch the visitor to their own type.
 */
public abstract class DmlStatement extends Statement {
    private final Location loc;
    private final List<Expression> expressions;

    DmlStatement(AstNode definingNode, Location loc, List<Expr> exprs) {
        super(definingNode);
        this.loc = loc;
        this.expressions = exprs.stream()
                .map(expr -> AstNodes.get().create(this, expr))
                .collect(MoreLists.toImmutableList(exprs.size()));
    }

    abstract <T extends Scope> boolean visit(AstVisitor<T> visitor, T scope);

    abstract <T extends Scope> void visitEnd(AstVisitor<T> visitor, T scope);

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visit(visitor, scope)) {
            for (Expression expression : expressions) {
                expression.traverse(visitor, scope);
            }
        }
        visitEnd(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        throw new UnsupportedOperationException("TODO: validate the expressions, then check they give an SObject or"
                + " a list of SObjects (merge: a record and one or a list of records or ids of the same type; upsert:"
                + " a field of that type)");
    }

    @Override
    public void emit(Emitter emitter) {
        throw new UnsupportedOperationException("TODO: emit the expressions and call the DML operation of the"
                + " database emit methods (DatabaseEmitMethods)");
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
