package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.data.Location;
import apex.jorje.services.I18nSupport;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The scopes of the method being processed, innermost first. A local may not reuse the name of a
 * local of any open scope.
 */
public class StandardLocalVariableTable implements LocalVariableTable {
    private final Deque<LocalVariableScope> scopes = new ArrayDeque<>();

    /**
     * The local of that name in the innermost scope that has one visible at loc.
     */
    @Override
    public LocalInfo lookup(String name, Location loc, boolean allowLazyDeclaration) {
        for (LocalVariableScope scope : scopes) {
            LocalInfo local = scope.lookup(name, loc, allowLazyDeclaration);
            if (local != null) {
                return local;
            }
        }
        return null;
    }

    @Override
    public void push(LocalVariableScope scope) {
        scopes.push(scope);
    }

    @Override
    public void pop() {
        scopes.pop();
    }

    @Override
    public int numberOfScopes() {
        return scopes.size();
    }

    /**
     * Adds to the innermost scope. Adding the same local again, as a later pass does, is allowed.
     */
    @Override
    public Result<Void> add(LocalInfo local) {
        for (LocalVariableScope scope : scopes) {
            LocalInfo existing = scope.get(local.getName());
            if (existing == local) {
                return VoidResult.of();
            } else if (existing != null) {
                return VoidResult.error(I18nSupport.getLabel("duplicate.variable", local.getName()));
            }
        }
        scopes.peek().add(local);
        return VoidResult.of();
    }

    @Override
    public LocalVariableScope peek() {
        return scopes.peek();
    }
}
