package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.DmlOperation;

import com.google.common.collect.ImmutableList;

/**
 * merge record duplicates; the second expression's records are merged into the first's.
 */
public class DmlMergeStatement extends DmlStatement {
    public DmlMergeStatement(AstNode definingNode, Stmnt.DmlMergeStmnt stmnt) {
        super(definingNode, stmnt.loc, DmlOperation.MERGE, ImmutableList.of(stmnt.expr1, stmnt.expr2));
    }

    @Override
    <T extends Scope> boolean visit(AstVisitor<T> visitor, T scope) {
        return visitor.visit(this, scope);
    }

    @Override
    <T extends Scope> void visitEnd(AstVisitor<T> visitor, T scope) {
        visitor.visitEnd(this, scope);
    }
}
