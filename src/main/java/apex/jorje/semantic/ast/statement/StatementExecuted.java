package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Records that execution reached a location, through Emitter.emitStatementExecuted with the two
 * flags given. A real one stands for a statement of the source (a phantom block or else) and is
 * visited; a synthetic one only marks generated code and is invisible to visitors. Neither is
 * returnable.
 */
public final class StatementExecuted extends Statement {
    private final Location loc;
    private final boolean isLeaf;
    private final boolean isTry;
    private final boolean real;

    private StatementExecuted(AstNode definingNode, Location loc, boolean isLeaf, boolean isTry, boolean real) {
        super(definingNode);
        this.loc = loc;
        this.isLeaf = isLeaf;
        this.isTry = isTry;
        this.real = real;
    }

    public static Statement createSynthetic(AstNode definingNode, Location loc, boolean isLeaf, boolean isTry) {
        return new StatementExecuted(definingNode, loc, isLeaf, isTry, false);
    }

    public static Statement createReal(AstNode definingNode, Location loc, boolean isLeaf, boolean isTry) {
        return new StatementExecuted(definingNode, loc, isLeaf, isTry, true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (real) {
            visitor.visit(this, scope);
            visitor.visitEnd(this, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, isLeaf, isTry);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
