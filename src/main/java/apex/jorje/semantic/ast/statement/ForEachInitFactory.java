/*
 * Expands the loop variable of an enhanced for loop into two AST nodes: a local declaration of
 * that variable with the loop's type and no initializer, and a store expression that writes to it.
 * Both are built through AstNodes with the ForEachStatement as defining node and are returned
 * together as a ForEachVariable.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

public class ForEachInitFactory {
    private ForEachInitFactory() {}

    public static ForEachVariable create(ForEachStatement definingNode, ForControl.EnhancedForControl forControl) {
        // The declaration uses only the first element of the init name, whereas the store
        // expression below receives the whole name list.
        Statement declaration = AstNodes.get().create(definingNode, Stmnt._VariableDeclStmnt(
                VariableDecls._VariableDecls(ImmutableList.of(), forControl.type, ImmutableList.of(
                        VariableDecl._VariableDecl(forControl.init.name.get(0), Optional.empty())))));

        Expression expression = AstNodes.get().createStore(definingNode,
                new Expr.VariableExpr(Optional.empty(), false, forControl.init.name));

        return new ForEachVariable(declaration, expression);
    }

    public static class ForEachVariable {
        public final Expression expression;
        public final Statement declaration;

        /**
         * The private constructor means only create builds these pairs.
         */
        private ForEachVariable(Statement declaration, Expression expression) {
            this.expression = expression;
            this.declaration = declaration;
        }
    }
}
