package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of bytecode emission: a node's body, a finally block or a generated method body.
 */
@FunctionalInterface
public interface Emit {
    /**
     * Emits nothing.
     */
    Emit NOOP = emitter -> {
    };

    void emit(Emitter emitter);
}
