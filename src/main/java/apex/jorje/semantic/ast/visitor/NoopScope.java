package apex.jorje.semantic.ast.visitor;

/**
 * A scope that keeps nothing, for visitors that need no state.
 */
public final class NoopScope extends Scope {
    private static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {
    }

    public static NoopScope get() {
        return INSTANCE;
    }
}
