/*
 * Runs a visitor over a node and returns the single value the visitor writes through setValue. The
 * last write wins, and the default is returned when nothing is written.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.Optional;

public class ValueScope<T> extends Scope {

    private T value;

    private ValueScope(T defaultValue) {
        this.value = defaultValue;
    }

    /**
     * With the given AST node, apply the specified type of scope and return the result.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T defaultValue) {
        ValueScope<T> scope = new ValueScope<>(defaultValue);
        node.traverse(visitor, scope);
        return scope.value;
    }

    /**
     * Passes null as the default, so the Optional is empty when the visitor never sets a value or
     * sets null.
     */
    public static <T> Optional<T> evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor) {
        return Optional.ofNullable(evaluate(node, visitor, null));
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
