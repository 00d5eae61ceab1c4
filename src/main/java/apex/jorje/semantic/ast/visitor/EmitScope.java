package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Gives visitors that run while bytecode is emitted the emitter to write to.
 */
public class EmitScope extends Scope {
    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }
}
