package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.DmlOperation;

import com.google.common.collect.ImmutableList;

/**
 * insert records;
 */
public class DmlInsertStatement extends DmlStatement {
    public DmlInsertStatement(AstNode definingNode, Stmnt.DmlInsertStmnt stmnt) {
        super(definingNode, stmnt.loc, DmlOperation.INSERT, ImmutableList.of(stmnt.expr));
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
