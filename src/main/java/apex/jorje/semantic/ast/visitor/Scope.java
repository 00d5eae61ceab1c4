/*
 * Hooks that a traversal calls when it enters and leaves each scope-opening node, one push/pop
 * pair per node kind. Every method here is empty, so a subclass overrides only the pairs it needs.
 * Because nodes nest, each pop matches the latest push not yet popped.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * State carried through a traversal. Nodes that open a scope (a type, a method, a block, a loop)
 * push themselves on entry and pop on exit; here both do nothing, and subclasses keep the state
 * they need.
 */
public class Scope {
    /**
     * Anonymous and named types each have their own pair, so a subclass can treat them
     * differently.
     */
    public void push(AnonymousClass node) {
    }

    public void pop(AnonymousClass node) {
    }

    public void push(UserClass node) {
    }

    public void pop(UserClass node) {
    }

    public void push(UserInterface node) {
    }

    public void pop(UserInterface node) {
    }

    public void push(UserEnum node) {
    }

    public void pop(UserEnum node) {
    }

    public void push(UserTrigger node) {
    }

    public void pop(UserTrigger node) {
    }

    /**
     * A constructor preamble has a pair of its own, apart from the Method pair.
     */
    public void push(ConstructorPreamble node) {
    }

    public void pop(ConstructorPreamble node) {
    }

    public void push(Method node) {
    }

    public void pop(Method node) {
    }

    /**
     * Fields push and pop as well, so a subclass can tell when the traversal is inside a field
     * rather than a method.
     */
    public void push(Field node) {
    }

    public void pop(Field node) {
    }

    public void push(BlockStatement node) {
    }

    public void pop(BlockStatement node) {
    }

    public void push(IfElseBlockStatement node) {
    }

    public void pop(IfElseBlockStatement node) {
    }

    public void push(ForLoopStatement node) {
    }

    public void pop(ForLoopStatement node) {
    }

    public void push(ForEachStatement node) {
    }

    public void pop(ForEachStatement node) {
    }

    public void push(DoLoopStatement node) {
    }

    public void pop(DoLoopStatement node) {
    }

    public void push(WhileLoopStatement node) {
    }

    public void pop(WhileLoopStatement node) {
    }

    /**
     * A catch block has its own pair, apart from BlockStatement, so a subclass can keep the caught
     * variable for just that block.
     */
    public void push(CatchBlockStatement node) {
    }

    public void pop(CatchBlockStatement node) {
    }

    /**
     * A when branch of a type switch opens its own scope as well.
     */
    public void push(TypeWhenBlock node) {
    }

    public void pop(TypeWhenBlock node) {
    }
}
