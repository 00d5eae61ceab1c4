/*
 * Turns the parser's syntax tree into semantic nodes. Each create overload hands its syntax value
 * to that type's match visitor, whose one case per variant calls the constructor or factory of the
 * matching semantic node and passes on the parent node it was given, so the new node knows where
 * it sits. Statements, expressions, assignment targets, field and property declarations, and whole
 * compilation units each have their own entry point, and the list forms drop null entries before
 * building. The class keeps no instance state, so the single instance returned by get can serve
 * every caller.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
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
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.SwitchStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Builds the semantic node for each syntax node. Null entries of syntax lists (left by parser
 * error recovery) are skipped.
 */
public final class AstNodes {
    /**
     * The one instance that get hands out; with no instance fields, sharing it carries nothing
     * from one call to the next.
     */
    private static final AstNodes INSTANCE = new AstNodes();

    /**
     * Keeps the declarations the parser could read: not null and named.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER = decl -> decl != null && decl.name != null;

    /**
     * Private, so get is the only way to reach an instance.
     */
    private AstNodes() {
    }

    public static AstNodes get() {
        return INSTANCE;
    }

    /**
     * The list without its null entries.
     */
    public static <T> List<T> filterNotNull(List<T> list) {
        // Order is kept and only nulls are removed, e.g. [a, null, b] gives [a, b]; the input's
        // size is passed to the collector as an upper bound on the result.
        return list.stream().filter(Objects::nonNull).collect(MoreLists.toImmutableList(list.size()));
    }

    /**
     * The non-null entries of the list, each transformed.
     */
    public static <A, B> List<B> filterNullTransform(List<A> list, Function<A, B> transform) {
        // Nulls are removed before the transform runs, so the transform is never called with null;
        // e.g. [s1, null, s2] makes two calls and gives two results in input order.
        return list.stream().filter(Objects::nonNull).map(transform).collect(MoreLists.toImmutableList(list.size()));
    }

    /**
     * Each statement variant maps to its own node; a block goes through a builder rather than a
     * constructor, and all six DML variants share DmlStatement, which is told the operation and
     * given the variant's expressions as a list.
     */
    public Statement create(AstNode parent, Stmnt stmnt) {
        return stmnt.match(new Stmnt.MatchBlock<Statement>() {
            @Override
            public Statement _case(Stmnt.BlockStmnt x) {
                return BlockStatement.builder().setDefiningNode(parent).setStmnt(x).build();
            }

            @Override
            public Statement _case(Stmnt.IfElseBlock x) {
                return new IfElseBlockStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                return new TryCatchFinallyBlockStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.RunAsBlock x) {
                return new RunAsBlockStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.DoLoop x) {
                return new DoLoopStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.WhileLoop x) {
                return new WhileLoopStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.ForLoop x) {
                // A for loop is split by its control: for (x : items) becomes a ForEachStatement
                // and the three-part C-style form a ForLoopStatement; both keep the whole loop
                // syntax as well as the control.
                return x.forControl.match(new ForControl.MatchBlock<Statement>() {
                    @Override
                    public Statement _case(ForControl.EnhancedForControl control) {
                        return new ForEachStatement(parent, x, control);
                    }

                    @Override
                    public Statement _case(ForControl.CStyleForControl control) {
                        return new ForLoopStatement(parent, x, control);
                    }
                });
            }

            @Override
            public Statement _case(Stmnt.SwitchStmnt x) {
                return new SwitchStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.ReturnStmnt x) {
                return new ReturnStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.ThrowStmnt x) {
                return new ThrowStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.BreakStmnt x) {
                return new BreakStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.ContinueStmnt x) {
                return new ContinueStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.VariableDeclStmnt x) {
                return new VariableDeclarationStatements(parent, x);
            }

            @Override
            public Statement _case(Stmnt.ExpressionStmnt x) {
                return new ExpressionStatement(parent, x);
            }

            @Override
            public Statement _case(Stmnt.DmlInsertStmnt x) {
                // Insert, update, delete and undelete each pass a one-element list holding the
                // record expression.
                return new DmlStatement(parent, x.loc, DmlOperation.INSERT, ImmutableList.of(x.expr));
            }

            @Override
            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                return new DmlStatement(parent, x.loc, DmlOperation.UPDATE, ImmutableList.of(x.expr));
            }

            @Override
            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                // Upsert may name an external id field: with one the list is [records, field],
                // without it just [records], so DmlStatement receives one or two expressions for
                // this operation.
                return new DmlStatement(parent, x.loc, DmlOperation.UPSERT,
                        x.field.map(field -> ImmutableList.of(x.expr, field)).orElse(ImmutableList.of(x.expr)));
            }

            @Override
            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                return new DmlStatement(parent, x.loc, DmlOperation.DELETE, ImmutableList.of(x.expr));
            }

            @Override
            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                return new DmlStatement(parent, x.loc, DmlOperation.UNDELETE, ImmutableList.of(x.expr));
            }

            @Override
            public Statement _case(Stmnt.DmlMergeStmnt x) {
                // Merge always passes two expressions, in source order: the master record first,
                // then the records merged into it.
                return new DmlStatement(parent, x.loc, DmlOperation.MERGE, ImmutableList.of(x.expr1, x.expr2));
            }
        });
    }

    public List<Statement> createStatements(AstNode parent, List<Stmnt> stmnts) {
        // Null statements, which the parser can leave behind after a syntax error, are skipped;
        // every remaining statement is built with the same parent.
        return filterNullTransform(stmnts, stmnt -> create(parent, stmnt));
    }

    /**
     * A read of the expression's value.
     */
    public Expression create(AstNode parent, Expr expr) {
        // Every expression variant is built as a read of its value; the two that differ in shape
        // are variables, which go through VariableExpression.createLoad, and new-expressions,
        // which are split further on their creator.
        return expr.match(new Expr.MatchBlock<Expression>() {
            @Override
            public Expression _case(Expr.AssignmentExpr x) {
                return new AssignmentExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.TernaryExpr x) {
                return new TernaryExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.NullCoalescingExpr x) {
                return new NullCoalescingExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.PrefixExpr x) {
                return new PrefixExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.BinaryExpr x) {
                return new BinaryExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.CastExpr x) {
                return new CastExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.InstanceOf x) {
                return new InstanceOfExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.BooleanExpr x) {
                return new BooleanExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.TriggerVariableExpr x) {
                return new TriggerVariableExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.PackageVersionExpr x) {
                return new PackageVersionExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.PostfixExpr x) {
                return new PostfixExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayLoadExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                // Built through the load factory; createStore sends the same syntax to the store
                // factory, so one variable syntax can become either a read or a write depending on
                // the caller.
                return VariableExpression.createLoad(parent, x);
            }

            @Override
            public Expression _case(Expr.MethodCallExpr x) {
                return new MethodCallExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.JavaMethodCallExpr x) {
                return new JavaMethodCallExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.JavaVariableExpr x) {
                return new JavaVariableExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.SuperMethodCallExpr x) {
                return new SuperMethodCallExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.SuperVariableExpr x) {
                return new SuperVariableExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.ThisMethodCallExpr x) {
                return new ThisMethodCallExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.ThisVariableExpr x) {
                return new ThisVariableExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.ClassRefExpr x) {
                return new ClassRefExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.LiteralExpr x) {
                return new LiteralExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.NewExpr x) {
                // The outer new-expression alone cannot tell a list literal from a map init or a
                // plain constructor call, so the choice is made in createNew from its creator.
                return createNew(parent, x);
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.SoqlExpr x) {
                return new SoqlExpression(parent, x);
            }

            @Override
            public Expression _case(Expr.SoslExpr x) {
                return new SoslExpression(parent, x);
            }
        });
    }

    private static Expression createNew(AstNode parent, Expr.NewExpr expr) {
        // Each case passes both the whole new-expression and its creator, e.g. new
        // List<Integer>{1, 2} becomes a NewListLiteralExpression, new Map<Id, Account>(records) a
        // NewMapInitExpression and new Foo(1) a NewObjectExpression.
        return expr.creator.match(new NewObject.MatchBlock<Expression>() {
            @Override
            public Expression _case(NewObject.NewListInit x) {
                return new NewListInitExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewListLiteral x) {
                return new NewListLiteralExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewSetInit x) {
                return new NewSetInitExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewSetLiteral x) {
                return new NewSetLiteralExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewMapInit x) {
                return new NewMapInitExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewMapLiteral x) {
                return new NewMapLiteralExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewKeyValue x) {
                return new NewKeyValueObjectExpression(parent, expr, x);
            }

            @Override
            public Expression _case(NewObject.NewStandard x) {
                return new NewObjectExpression(parent, expr, x);
            }
        });
    }

    /**
     * An assignment target: a variable or a list element is written; any other expression is
     * built as a read, which validation rejects as a target.
     */
    public Expression createStore(AstNode parent, Expr expr) {
        // The default-capable visitor overrides just the two variants that can be written to;
        // every other variant falls through to _default.
        return expr.match(new Expr.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(Expr.VariableExpr x) {
                // The write form of a variable, the counterpart of createLoad used by create for
                // reads.
                return VariableExpression.createStore(parent, x);
            }

            @Override
            public Expression _case(Expr.ArrayExpr x) {
                // The write form of an indexed element, e.g. items[0] = x; reads of the same
                // syntax become ArrayLoadExpression.
                return new ArrayStoreExpression(parent, x);
            }

            @Override
            protected Expression _default(Expr x) {
                // E.g. a method call on the left of '=' becomes an ordinary MethodCallExpression
                // here, so the misuse is reported during validation rather than failing while the
                // tree is built.
                return create(parent, x);
            }
        });
    }

    public List<Expression> createExpressions(AstNode parent, List<Expr> exprs) {
        // The same null skipping as createStatements; every remaining expression is built as a
        // read with the same parent.
        return filterNullTransform(exprs, expr -> create(parent, expr));
    }

    /**
     * The initializing statement of class-level field declarations.
     */
    public FieldDeclarationStatements create(AstNode parent, VariableDecls decls) {
        // Wraps the class-level declarations in a variable-declaration statement syntax, so fields
        // go through the same statement form as local declarations before
        // FieldDeclarationStatements handles them.
        return new FieldDeclarationStatements(parent, Stmnt._VariableDeclStmnt(decls));
    }

    /**
     * The statement declaring a property's backing field, which has no initializer.
     */
    public FieldDeclarationStatements create(AstNode parent, BlockMember.PropertyMember property) {
        // The backing field takes the property's modifiers, type and name.
        PropertyDecl decl = property.propertyDecl;
        // The declaration uses the property's whole location, and its single declarator carries an
        // empty initializer, so building the field's statement never evaluates a value.
        return create(parent, new VariableDecls(property.loc, decl.modifiers, decl.type,
                ImmutableList.of(VariableDecl._VariableDecl(decl.name, Optional.empty()))));
    }

    public Property create(Errors errors, AstNode parent, PropertyDecl decl) {
        // The node is built directly from the property syntax with the given parent.
        return new Property(parent, decl);
    }

    /**
     * A top-level type of a source file.
     */
    public Compilation create(Errors errors, SourceFile source, CompilationUnit unit) {
        // A top-level type has no enclosing type, so null stands for the parent in the general
        // overload.
        return create(errors, source, null, unit);
    }

    /**
     * A type of a source file; parent is the enclosing type's node, null for a top-level type.
     */
    public Compilation create(Errors errors, SourceFile source, AstNode parent, CompilationUnit unit) {
        // The unit kind picks the compilation node; triggers and anonymous blocks are built
        // without a parent, while enums, classes and interfaces get it, so a nested type can reach
        // its enclosing type's node.
        return unit.match(new CompilationUnit.MatchBlock<Compilation>() {
            @Override
            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                return new UserTrigger(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                return new AnonymousClass(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                return new UserEnum(errors, source, parent, x);
            }

            @Override
            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                return new UserClass(errors, source, parent, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                return new UserInterface(errors, source, parent, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                // A unit the parser could not read becomes the shared Compilation.INVALID constant
                // rather than a new node, so no per-unit object is built for it.
                return Compilation.INVALID;
            }
        });
    }
}
