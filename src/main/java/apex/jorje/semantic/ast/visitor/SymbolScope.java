/*
 * Keeps the symbol resolver's variable scopes and static flag in step with the AST walk. Each push
 * for a block, if/else, loop, catch, type-when or method adds that node's locals to the resolver's
 * variable stack, and the matching pop removes them. Fields, methods and constructor preambles set
 * the resolver's static context on entry and clear it on exit. A visitor holding this scope reads
 * the resolver through getSymbols() and reports problems through getErrors(), so both must
 * describe the same compilation.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilerContext;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public class SymbolScope extends Scope {

    private final SymbolResolver symbols;
    private final Errors errors;

    SymbolScope(SymbolResolver symbols, Errors errors) {
        this.symbols = symbols;
        this.errors = errors;
    }

    /**
     * Create a scope that operates with the symbol resolver of the given compiler context and the errors of the
     * given code unit.
     */
    public static SymbolScope create(CompilerContext context, CodeUnit codeUnit) {
        return new SymbolScope(context.getSymbolResolver(), codeUnit.getErrors());
    }

    /**
     * Create a scope from scratch.
     */
    public static SymbolScope create(SymbolResolver symbols, Errors errors) {
        return new SymbolScope(symbols, errors);
    }

    /**
     * Push and pop apply the same isNotUnbracketedIf test, so a block skipped on entry is also
     * skipped on exit and the variable stack stays balanced.
     */
    @Override
    public void push(BlockStatement node) {
        if (node.isNotUnbracketedIf()) {
            symbols.variables().push(node.getLocals());
        }
    }

    @Override
    public void pop(BlockStatement node) {
        if (node.isNotUnbracketedIf()) {
            symbols.variables().pop();
        }
    }

    @Override
    public void push(IfElseBlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(IfElseBlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForEachStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForEachStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForLoopStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForLoopStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(CatchBlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(CatchBlockStatement node) {
        symbols.variables().pop();
    }

    /**
     * A field initializer resolves names as static or instance depending on the field's STATIC
     * modifier. The flag holds until the matching pop clears it.
     */
    @Override
    public void push(Field node) {
        symbols.staticContext().set(node.getModifierInfo().has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Field node) {
        symbols.staticContext().clear();
    }

    /**
     * A method must be entered with an empty variable stack, so every block, loop and catch scope
     * from earlier code must already be popped. Its locals become the bottom scope, and its STATIC
     * modifier sets the static context.
     */
    @Override
    public void push(Method node) {
        assert symbols.variables().numberOfScopes() == 0 : "not all variable scopes were popped";
        symbols.variables().push(node.getLocals());
        ModifierGroup modifiers = node.getModifiers();
        symbols.staticContext().set(modifiers.has(ModifierTypeInfos.STATIC));
    }

    /**
     * Popping the method's own scope should leave zero scopes. A nested push with no matching pop
     * trips the assertion here.
     */
    @Override
    public void pop(Method node) {
        symbols.variables().pop();
        symbols.staticContext().clear();

        assert symbols.variables().numberOfScopes() == 0 : "not all variable scopes were popped";
    }

    /**
     * Constructor preamble code always runs in instance context, so static is forced to false
     * whatever the modifiers say.
     */
    @Override
    public void push(ConstructorPreamble node) {
        symbols.staticContext().set(false);
    }

    @Override
    public void pop(ConstructorPreamble node) {
        symbols.staticContext().clear();
    }

    @Override
    public void push(TypeWhenBlock node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(TypeWhenBlock node) {
        symbols.variables().pop();
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }
}
