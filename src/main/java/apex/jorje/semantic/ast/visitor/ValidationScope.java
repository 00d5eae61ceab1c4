/*
 * Extends the symbol scope with state that validation visitors query. It tracks how many loops
 * enclose the current node, a statement counter for each open block, the statements of each
 * enclosing user class, and the method being visited. Each push override calls the parent first
 * and then updates its own state, and each pop undoes its own state before calling the parent, so
 * both kinds of stack unwind in reverse order.
 */
package apex.jorje.semantic.ast.visitor;

import apex.common.tuple.IntHolder;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

public class ValidationScope extends SymbolScope {

    /**
     * One counter per open block, innermost on top. It holds how many statements of that block
     * have been counted through incrementBlock().
     */
    private final Deque<IntHolder> blocks;
    /**
     * Stack of statement lists, one per enclosing UserClass, so nested classes restore the outer
     * list when they are popped.
     */
    private final Deque<List<Statement>> classStatements;
    private final ValidationSettings settings;
    /**
     * Counts enclosing loops, including do, while, for and for-each. Two nested loops give 2, and
     * the value returns to 0 once both are popped.
     */
    private Integer looping;
    /**
     * Holds the current method's info between push(Method) and pop(Method), and is null outside
     * any method.
     */
    private MethodInfo method;

    public ValidationScope(SymbolResolver symbols,
                           Errors errors,
                           ValidationSettings settings) {
        super(symbols, errors);
        this.settings = settings;
        this.looping = 0;
        this.blocks = Queues.newArrayDeque();
        this.classStatements = Queues.newArrayDeque();
    }

    @Override
    public void push(UserClass node) {
        super.push(node);
        this.classStatements.push(node.getStatements());
    }

    @Override
    public void pop(UserClass node) {
        this.classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(DoLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(DoLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(WhileLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(WhileLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(BlockStatement node) {
        super.push(node);
        blocks.push(new IntHolder(0));
    }

    @Override
    public void pop(BlockStatement node) {
        blocks.pop();
        super.pop(node);
    }

    @Override
    public void push(ForEachStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(ForEachStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(ForLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(ForLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(Method node) {
        super.push(node);
        method = node.getMethodInfo();
    }

    @Override
    public void pop(Method node) {
        method = null;
        super.pop(node);
    }

    /**
     * Gives statements that have no BlockStatement node their own counter. Each call must be
     * paired with popAnonymousPseudoBlock() so that isTopLevelBlock() stays correct.
     */
    public void pushAnonymousPseudoBlock() {
        blocks.push(new IntHolder(0));
    }

    public void popAnonymousPseudoBlock() {
        blocks.pop();
    }

    public MethodInfo getMethod() {
        return method;
    }

    /**
     * Returns false when no method is being visited, and otherwise reports whether that method
     * carries the test modifier.
     */
    public boolean isTestMethod() {
        return method != null && method.getModifiers().isTest();
    }

    public boolean isLooping() {
        return looping > 0;
    }

    public void incrementBlock() {
        blocks.peek().value++;
    }

    /**
     * True only when exactly one block counter is open. For example, a method body is top-level,
     * but a block nested inside it makes the size 2.
     */
    public boolean isTopLevelBlock() {
        return blocks.size() == 1;
    }

    /**
     * Reads the innermost counter, so it is true until the visitor calls incrementBlock() for that
     * block.
     */
    public boolean isFirstStatementInBlock() {
        return blocks.peek().value == 0;
    }

    public boolean isOutsideMethod() {
        return MethodUtil.isInitializationBlock(method);
    }

    /**
     * ArrayDeque.peek returns null when no UserClass is being visited.
     */
    public List<Statement> getClassStatements() {
        return classStatements.peek();
    }

    public ValidationSettings.ValidationBehavior getBehavior() {
        return settings.getValidationBehavior();
    }
}
