/*
 * Returns the name of a compilation unit. It implements MatchBlock with no default, so each of the
 * six unit kinds is handled here: declared units return their declared name, while anonymous
 * blocks and invalid units return the fixed texts anon and invalid.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;

final class NameMatcher implements CompilationUnit.MatchBlock<String> {
    private static final NameMatcher INSTANCE = new NameMatcher();

    private NameMatcher() {
    }

    public static NameMatcher get() {
        return INSTANCE;
    }

    @Override
    public String _case(CompilationUnit.TriggerDeclUnit x) {
        return x.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.AnonymousBlockUnit x) {
        return "anon";
    }

    @Override
    public String _case(CompilationUnit.EnumDeclUnit x) {
        return x.body.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.InvalidDeclUnit x) {
        return "invalid";
    }
}
