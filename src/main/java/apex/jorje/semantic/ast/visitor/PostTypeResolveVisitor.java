/*
 * Runs the checks that need resolved parents and members, chosen by node kind, all reading the
 * shared SymbolScope. A class gets its interface-implementation, override and test-annotation
 * checks. An interface gets its hierarchy check. Each method reached gets its override check. The
 * return values decide which children are visited.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;

/**
 * Checks that need the parents and members of every type resolved: interface hierarchies,
 * interface implementations, overrides and the test annotations of a class. Visits reach inner
 * types.
 */
public class PostTypeResolveVisitor extends AstVisitor<SymbolScope> {
    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        // An anonymous class has no check of its own here; true lets the visit go on to its
        // members.
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        // A trigger is likewise unchecked itself, but its methods are still reached.
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        InterfaceImplementationValidator.get().validateInterfaceImplementations(node, scope);
        OverrideValidator.validate(node, scope);
        IsTestValidation.validate(new TypeContext(scope, node), node);
        return true;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        OverrideValidator.validate(node, scope);
        // False, because nothing inside a method body is checked here.
        return false;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        InterfaceHierarchyValidator.get().validate(node, scope.getErrors());
        // False, so this visitor never reaches an interface's methods or inner types, and they get
        // no override or class checks here.
        return false;
    }
}
