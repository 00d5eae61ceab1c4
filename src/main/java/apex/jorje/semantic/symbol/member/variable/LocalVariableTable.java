/*
 * Stack of LocalVariableScope objects, with name lookup by location and adding to the current
 * scope.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Result;
import apex.jorje.data.Location;

public interface LocalVariableTable {
    LocalInfo lookup(String name, Location loc, boolean allowLazyDeclaration);
    void push(LocalVariableScope scope);
    void pop();
    int numberOfScopes();
    Result<Void> add(LocalInfo local);
    LocalVariableScope peek();
}
