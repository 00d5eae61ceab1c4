/*
 * Turns a statement node into the simple name of its Java class, pushed onto a caller-supplied
 * StackScope of strings. Callers get the single instance through get and pass it to a traversal.
 * Each visitEnd override below covers one statement kind and calls print. print pushes
 * node.getClass().getSimpleName(), so the result lives only in the scope and not in the visitor.
 * The visitor has no state besides INSTANCE, so one shared object can serve every traversal.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.SwitchStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;

/**
 * Describes a statement for Statement.toString: it leaves one String, the statement's kind, on
 * the stack. Visits return false, so only the node traversed is described, not its children.
 */
public final class PrintVisitor extends AstVisitor<StackScope<String>> {
    /**
     * A single shared instance is enough because the visitor keeps nothing between calls.
     */
    private static final PrintVisitor INSTANCE = new PrintVisitor();

    private PrintVisitor() {
    }

    public static PrintVisitor get() {
        return INSTANCE;
    }

    /**
     * Uses the runtime class, so a subclass of a statement type shows its own name; for example,
     * an IfBlockStatement node pushes "IfBlockStatement".
     */
    private static void print(AstNode node, StackScope<String> scope) {
        scope.push(node.getClass().getSimpleName());
    }

    /**
     * Each override pushes exactly one string when the node's visit ends, so after one statement
     * node the scope's top entry is its kind.
     */
    @Override
    public void visitEnd(BlockStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(IfElseBlockStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(IfBlockStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    /**
     * The try statement and each of its catch blocks each have an override, so either node can be
     * described on its own.
     */
    @Override
    public void visitEnd(TryCatchFinallyBlockStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(CatchBlockStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(RunAsBlockStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(DoLoopStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(WhileLoopStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(ForLoopStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(ForEachStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(SwitchStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(ReturnStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(ThrowStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(BreakStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(ContinueStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    /**
     * Both the group node and a single VariableDeclaration inside it have overrides; described
     * alone, the group gives "VariableDeclarationStatements" with no variable names.
     */
    @Override
    public void visitEnd(VariableDeclarationStatements node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(VariableDeclaration node, StackScope<String> scope) {
        print(node, scope);
    }

    /**
     * The same holds for fields: only the class name is pushed, never the field names or types.
     */
    @Override
    public void visitEnd(FieldDeclarationStatements node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(FieldDeclaration node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    @Override
    public void visitEnd(DmlStatement node, StackScope<String> scope) {
        print(node, scope);
    }

    /**
     * A StatementExecuted node is described as "StatementExecuted" like any other statement.
     */
    @Override
    public void visitEnd(StatementExecuted node, StackScope<String> scope) {
        print(node, scope);
    }

    /**
     * A MultiStatement is described only by its own class name; the statements it groups are not
     * listed.
     */
    @Override
    public void visitEnd(MultiStatement node, StackScope<String> scope) {
        print(node, scope);
    }
}
