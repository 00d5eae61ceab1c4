package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

/**
 * Resolves the super type and interfaces of every type, inner types included. One instance serves
 * a whole compile: resolving one type may find errors of another (a cycle through both), which
 * are kept until that type's node is visited and then reported on it.
 */
public class ParentVisitor extends AstVisitor<SymbolScope> {
    private final Multimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return resolve(node, scope);
    }

    /**
     * Returns true so that inner types are reached.
     */
    private boolean resolve(Compilation node, SymbolScope scope) {
        TypeInfo type = node.getDefiningType();
        ParentTableFactory.resolve(errors, scope.getSymbols(), type);
        scope.getErrors().markInvalid(node, errors.removeAll(type));
        return true;
    }
}
