package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.ArrayDeque;
import java.util.Deque;

public class StackScope<T> extends Scope {

    private final Deque<T> stack;

    public StackScope() {
        stack = new ArrayDeque<>();
    }

    /**
     * With the given AST node, apply the specified type of scope and return the result of a stack pop.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<StackScope<T>> visitor) {
        StackScope<T> scope = new StackScope<>();
        node.traverse(visitor, scope);
        // The visitor must leave exactly one value. With assertions off, extra values go unchecked
        // and pop returns the last one pushed; an empty stack makes pop throw
        // NoSuchElementException.
        assert scope.stack.size() == 1 : "we over pushed the stack: " + scope.stack;
        return scope.pop();
    }

    public Deque<T> get() {
        return stack;
    }

    public T pop() {
        return stack.pop();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void push(T type) {
        stack.push(type);
    }

    @Override
    public String toString() {
        return String.valueOf(stack);
    }
}
