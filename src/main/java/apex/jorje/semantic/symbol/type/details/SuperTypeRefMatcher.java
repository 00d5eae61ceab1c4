/*
 * Yields the superclass reference a compilation unit declares. Only class declarations carry one,
 * so the class case returns its optional superclass and every other kind of unit returns
 * Optional.empty.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;

import java.util.Optional;

final class SuperTypeRefMatcher
        extends CompilationUnit.MatchBlockWithDefault<Optional<TypeRef>> {
    private static final SuperTypeRefMatcher INSTANCE = new SuperTypeRefMatcher();

    private SuperTypeRefMatcher() {
    }

    public static SuperTypeRefMatcher get() {
        return INSTANCE;
    }

    @Override
    public Optional<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.superClass;
    }

    @Override
    protected Optional<TypeRef> _default(CompilationUnit x) {
        return Optional.empty();
    }
}
