/*
 * Extracts, as a list for SourceCodeUnitDetails, the interface references a compilation unit
 * declares. A class yields its implemented interfaces; an interface yields its optional super
 * interface as a one-element or empty list; any other kind of unit gets an empty immutable list.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableList;

import java.util.List;

final class InterfaceTypeRefsMatcher
        extends CompilationUnit.MatchBlockWithDefault<List<TypeRef>> {
    /**
     * The matcher holds no state, so one shared instance serves every call.
     */
    private static final InterfaceTypeRefsMatcher INSTANCE = new InterfaceTypeRefsMatcher();

    private InterfaceTypeRefsMatcher() {
    }

    public static InterfaceTypeRefsMatcher get() {
        return INSTANCE;
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.interfaces;
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.superInterface.map(ImmutableList::of).orElse(ImmutableList.of());
    }

    @Override
    protected List<TypeRef> _default(CompilationUnit x) {
        return ImmutableList.of();
    }
}
