/*
 * Turns the optional init part of a classic for loop into zero or more statements belonging to the
 * given loop, built by the same AstNodes factory or ExpressionStatement constructor used for
 * ordinary statements.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodes;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Optional;

/**
 * Builds the init statements of a C-style for loop: with a type, one declaration statement of all
 * the variables; without one, an assignment statement for each variable given a value.
 */
final class ForLoopInitFactory {
    private ForLoopInitFactory() {
    }

    static List<Statement> create(ForLoopStatement definingNode, Location loc, Optional<ForInits> forInits) {
        // With no init part the result is an empty list, as in for (; i < 3; i++).
        if (!forInits.isPresent()) {
            return ImmutableList.of();
        }
        ForInits inits = forInits.get();
        if (inits.type.isPresent()) {
            List<VariableDecl> decls = inits.inits.stream()
                    .map(init -> new VariableDecl(init.getLoc(), init.name.get(0), init.expr))
                    .collect(MoreLists.toImmutableList(inits.inits.size()));
            // Created with no modifiers. A single declaration statement covers every variable, so
            // all of them share the one declared type.
            VariableDecls variableDecls = new VariableDecls(loc, ImmutableList.of(), inits.type.get(), decls);
            return ImmutableList.of(AstNodes.get().create(definingNode, new Stmnt.VariableDeclStmnt(loc, variableDecls)));
        }
        ImmutableList.Builder<Statement> statements = ImmutableList.builder();
        for (ForInit init : inits.inits) {
            // An init with no value adds nothing, so for (i = 0, j; ...) yields only the
            // assignment i = 0.
            init.expr.ifPresent(value -> statements.add(new ExpressionStatement(definingNode,
                    new Stmnt.ExpressionStmnt(init.getLoc(), new Expr.AssignmentExpr(init.getLoc(),
                            new Expr.VariableExpr(Optional.empty(), false, init.name), AssignmentOp.EQUALS, value)))));
        }
        return statements.build();
    }
}
