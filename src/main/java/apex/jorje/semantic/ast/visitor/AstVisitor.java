/*
 * Base for walks over the semantic tree, with one visit and one visitEnd overload per node class.
 * Each node's traverse calls visit(this, scope), so the overload is picked by the node's static
 * type at compile time. A subclass overrides only the overloads for the nodes it cares about and
 * carries its state in T, such as the errors of AdditionalPassScope, the emitter of EmitScope or
 * nothing with NoopScope.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AdditionalInfo;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NewKeyValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.NullCoalescingExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ElseWhenBlock;
import apex.jorje.semantic.ast.statement.EnumWhenCase;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.LiteralWhenCase;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.SwitchStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.ast.statement.ValueWhenBlock;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * Visits the semantic tree. A node's traverse calls visit before its children, which it
 * traverses only when visit returns true, and visitEnd after them. Every visit returns
 * defaultVisit(), false unless a subclass overrides it; every visitEnd does nothing.
 */
public class AstVisitor<T extends Scope> {
    /**
     * What every visit not overridden returns: whether to descend into the node's children.
     */
    protected boolean defaultVisit() {
        // With false, a visitor that overrides nothing stops at the root it is given: traversing a
        // WhileLoopStatement, for example, calls visit and visitEnd on the loop but never reaches
        // its condition or body. A subclass that returns true here descends into every node whose
        // visit it leaves alone.
        return false;
    }

    // Compilations and members

    public boolean visit(AnonymousClass node, T scope) {
        // Because the overloads defer to defaultVisit instead of returning a constant, overriding
        // that one method changes the default for every node class at once.
        return defaultVisit();
    }

    /**
     * visitEnd runs even after visit returned false, as in MultiStatement.traverse, so an override
     * here must not assume the node's children were seen.
     */
    public void visitEnd(AnonymousClass node, T scope) {
    }

    /**
     * An override must take this exact node class; a method taking a supertype would be a new
     * overload, and a traverse that passes the node by its own class would not call it.
     */
    public boolean visit(UserClass node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClass node, T scope) {
    }

    public boolean visit(UserInterface node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserInterface node, T scope) {
    }

    public boolean visit(UserEnum node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserEnum node, T scope) {
    }

    public boolean visit(UserTrigger node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserTrigger node, T scope) {
    }

    public boolean visit(UserClassMethods node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClassMethods node, T scope) {
    }

    public boolean visit(UserExceptionMethods node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserExceptionMethods node, T scope) {
    }

    public boolean visit(AdditionalInfo node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AdditionalInfo node, T scope) {
    }

    public boolean visit(Method node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Method node, T scope) {
    }

    public boolean visit(Field node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Field node, T scope) {
    }

    public boolean visit(Property node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Property node, T scope) {
    }

    public boolean visit(Parameter node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Parameter node, T scope) {
    }

    public boolean visit(ModifierNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ModifierNode node, T scope) {
    }

    public boolean visit(BridgeMethodCreator node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BridgeMethodCreator node, T scope) {
    }

    /**
     * A while loop's condition is a StandardCondition; WhileLoopStatement.traverse calls its
     * traverse before the body's, and only when visit of the loop returned true.
     */
    public boolean visit(StandardCondition node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(StandardCondition node, T scope) {
    }

    // Statements

    public boolean visit(BlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BlockStatement node, T scope) {
    }

    public boolean visit(IfElseBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfElseBlockStatement node, T scope) {
    }

    public boolean visit(IfBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfBlockStatement node, T scope) {
    }

    public boolean visit(TryCatchFinallyBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TryCatchFinallyBlockStatement node, T scope) {
    }

    public boolean visit(CatchBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(CatchBlockStatement node, T scope) {
    }

    public boolean visit(RunAsBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(RunAsBlockStatement node, T scope) {
    }

    public boolean visit(DoLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DoLoopStatement node, T scope) {
    }

    /**
     * WhileLoopStatement.traverse calls this after scope.push(this), so the loop is on the scope
     * here; true then traverses the condition first and the body second.
     */
    public boolean visit(WhileLoopStatement node, T scope) {
        return defaultVisit();
    }

    /**
     * Called even when visit returned false, and still before scope.pop, which runs in a finally.
     */
    public void visitEnd(WhileLoopStatement node, T scope) {
    }

    public boolean visit(ForLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForLoopStatement node, T scope) {
    }

    public boolean visit(ForEachStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForEachStatement node, T scope) {
    }

    public boolean visit(SwitchStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SwitchStatement node, T scope) {
    }

    public boolean visit(ValueWhenBlock node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ValueWhenBlock node, T scope) {
    }

    public boolean visit(TypeWhenBlock node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TypeWhenBlock node, T scope) {
    }

    public boolean visit(ElseWhenBlock node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ElseWhenBlock node, T scope) {
    }

    /**
     * LiteralWhenCase and EnumWhenCase are the two nodes WhenCases.create builds for the when
     * values of a switch, chosen by the kind of value.
     */
    public boolean visit(LiteralWhenCase node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(LiteralWhenCase node, T scope) {
    }

    public boolean visit(EnumWhenCase node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(EnumWhenCase node, T scope) {
    }

    public boolean visit(ReturnStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReturnStatement node, T scope) {
    }

    public boolean visit(ThrowStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThrowStatement node, T scope) {
    }

    public boolean visit(BreakStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BreakStatement node, T scope) {
    }

    public boolean visit(ContinueStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ContinueStatement node, T scope) {
    }

    public boolean visit(VariableDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclarationStatements node, T scope) {
    }

    public boolean visit(VariableDeclaration node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclaration node, T scope) {
    }

    public boolean visit(FieldDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclarationStatements node, T scope) {
    }

    public boolean visit(FieldDeclaration node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclaration node, T scope) {
    }

    public boolean visit(ExpressionStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ExpressionStatement node, T scope) {
    }

    public boolean visit(DmlStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlStatement node, T scope) {
    }

    /**
     * Only StatementExecuted nodes created as real reach this; synthetic ones skip both calls. The
     * result is ignored because the node has no children, so returning true or false changes
     * nothing.
     */
    public boolean visit(StatementExecuted node, T scope) {
        return defaultVisit();
    }

    /**
     * For a real node this follows visit directly, with nothing between the two calls.
     */
    public void visitEnd(StatementExecuted node, T scope) {
    }

    /**
     * True makes MultiStatement.traverse walk its nodes in list order, handing each the same scope
     * object, since nothing is pushed for this statement.
     */
    public boolean visit(MultiStatement node, T scope) {
        return defaultVisit();
    }

    /**
     * Runs after the loose nodes, or right after visit when it returned false.
     */
    public void visitEnd(MultiStatement node, T scope) {
    }

    // Expressions

    public boolean visit(AssignmentExpression node, T scope) {
        // The expression overloads keep the same defaults, so a visitor concerned only with
        // statements can leave them all as they are.
        return defaultVisit();
    }

    public void visitEnd(AssignmentExpression node, T scope) {
    }

    public boolean visit(TernaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TernaryExpression node, T scope) {
    }

    public boolean visit(NullCoalescingExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NullCoalescingExpression node, T scope) {
    }

    public boolean visit(PrefixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PrefixExpression node, T scope) {
    }

    public boolean visit(PostfixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PostfixExpression node, T scope) {
    }

    public boolean visit(BinaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BinaryExpression node, T scope) {
    }

    public boolean visit(BooleanExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BooleanExpression node, T scope) {
    }

    public boolean visit(CastExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(CastExpression node, T scope) {
    }

    public boolean visit(InstanceOfExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(InstanceOfExpression node, T scope) {
    }

    public boolean visit(TriggerVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TriggerVariableExpression node, T scope) {
    }

    public boolean visit(PackageVersionExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PackageVersionExpression node, T scope) {
    }

    public boolean visit(ArrayLoadExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayLoadExpression node, T scope) {
    }

    public boolean visit(ArrayStoreExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayStoreExpression node, T scope) {
    }

    public boolean visit(VariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableExpression node, T scope) {
    }

    public boolean visit(MethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MethodCallExpression node, T scope) {
    }

    public boolean visit(JavaMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaMethodCallExpression node, T scope) {
    }

    public boolean visit(JavaVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaVariableExpression node, T scope) {
    }

    public boolean visit(SuperMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperMethodCallExpression node, T scope) {
    }

    public boolean visit(SuperVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperVariableExpression node, T scope) {
    }

    public boolean visit(ThisMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisMethodCallExpression node, T scope) {
    }

    public boolean visit(ThisVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisVariableExpression node, T scope) {
    }

    public boolean visit(ClassRefExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ClassRefExpression node, T scope) {
    }

    public boolean visit(LiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(LiteralExpression node, T scope) {
    }

    public boolean visit(NestedExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NestedExpression node, T scope) {
    }

    public boolean visit(SoqlExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoqlExpression node, T scope) {
    }

    public boolean visit(SoslExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoslExpression node, T scope) {
    }

    public boolean visit(NewObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewObjectExpression node, T scope) {
    }

    public boolean visit(NewKeyValueObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewKeyValueObjectExpression node, T scope) {
    }

    public boolean visit(NewListInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListInitExpression node, T scope) {
    }

    public boolean visit(NewListLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListLiteralExpression node, T scope) {
    }

    public boolean visit(NewSetInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetInitExpression node, T scope) {
    }

    public boolean visit(NewSetLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetLiteralExpression node, T scope) {
    }

    public boolean visit(NewMapInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapInitExpression node, T scope) {
    }

    public boolean visit(NewMapLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapLiteralExpression node, T scope) {
    }

    public boolean visit(ReferenceExpression node, T scope) {
        return defaultVisit();
    }

    /**
     * Like every visitEnd, this returns nothing and cannot stop a walk; only visit decides whether
     * a subtree is entered.
     */
    public void visitEnd(ReferenceExpression node, T scope) {
    }
}
