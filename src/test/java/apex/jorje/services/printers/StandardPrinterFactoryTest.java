/*
 * Builds AST nodes by hand and checks the exact text written by the printers of PrinterUtil's
 * factory. Expressions, SOQL queries and SOSL searches go through exprPrinter, and a whole class
 * goes through compilationUnitPrinter. Small helpers wrap the node constructors, so each test
 * names only the identifiers and operators it cares about. Each print gets a fresh standard
 * PrintContext, except in the SOQL test, which keeps its context to read the binds, entity and
 * query depth left in it. Expected strings are compared exactly, so spaces, tabs and trailing
 * blanks all count.
 */
package apex.jorje.services.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.OrderDirection;
import apex.jorje.data.soql.OrderNull;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereCompoundOp;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.sosl.DivisionValue;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.FindValue;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SearchWithClause;
import apex.jorje.data.sosl.SearchWithClauseValue;
import apex.jorje.data.sosl.WithDivisionClause;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

public class StandardPrinterFactoryTest {
    /**
     * Every node is built with this location because there is no source text behind them.
     */
    private static final Location L = Locations.NONE;
    private static final PrinterFactory FACTORY = PrinterUtil.get().getFactory();

    private static String print(Expr x) {
        // Each call prints with a new standard context, so binds or state from one print never
        // reach the next.
        return FACTORY.exprPrinter().print(x, PrintContexts.standard());
    }

    private static Identifier id(String name) {
        return new Identifier(L, name);
    }

    private static Expr var(String name) {
        // A plain variable name: no qualifying expression and a one-element name list.
        return new Expr.VariableExpr(L, Optional.empty(), false, List.of(id(name)));
    }

    private static Expr op(Expr left, BinaryOp op, Expr right) {
        return new Expr.BinaryExpr(L, left, op, right);
    }

    private static TypeRef type(String name) {
        // A class type reference with no type arguments, used for Integer, void and the class
        // names alike.
        return TypeRefs.newClassTypeRef(List.of(id(name)), List.of());
    }

    private static Field field(String name) {
        // A SOQL field that is just the bare name, with both optional parts left empty.
        return new Field(L, Optional.empty(), Optional.empty(), new FieldIdentifier(L, Optional.empty(), id(name)));
    }

    private static WhereExpr where(String name, QueryOp op, QueryLiteral literal) {
        // A condition comparing a field with a query literal, as in Name LIKE 'Acme%'.
        return new WhereExpr.WhereOpExpr(L, field(name), op, new QueryExpr.QueryLiteralExpr(L, literal));
    }

    private static Stmnt block(Stmnt... stmnts) {
        return new Stmnt.BlockStmnt(L, List.of(stmnts));
    }

    private static Stmnt exprStmnt(Expr expr) {
        return new Stmnt.ExpressionStmnt(L, expr);
    }

    /** Brackets only where Java precedence and associativity need them. */
    @Test
    public void exprBracketsFollowPrecedenceAndAssociativity() {
        Expr a = var("a");
        Expr b = var("b");
        Expr c = var("c");
        // Subtraction is left-associative, so a right-nested subtraction must keep its brackets.
        // Without them a - (b - c) would read as (a - b) - c.
        assertEquals("a - ( b - c )", print(op(a, BinaryOp.SUBTRACTION, op(b, BinaryOp.SUBTRACTION, c))));
        // The left-nested form evaluates the same way unbracketed, so no brackets are printed.
        assertEquals("a - b - c", print(op(op(a, BinaryOp.SUBTRACTION, b), BinaryOp.SUBTRACTION, c)));
        // An addition under a multiplication binds more loosely than its parent, so it is
        // bracketed; the reverse nesting on the next line is not.
        assertEquals("( a + b ) * c", print(op(op(a, BinaryOp.ADDITION, b), BinaryOp.MULTIPLICATION, c)));
        assertEquals("a + b * c", print(op(a, BinaryOp.ADDITION, op(b, BinaryOp.MULTIPLICATION, c))));
        // Assignment groups to the right, so a right-nested assignment prints without brackets.
        assertEquals("a = b = c", print(new Expr.AssignmentExpr(L, a, AssignmentOp.EQUALS,
                new Expr.AssignmentExpr(L, b, AssignmentOp.EQUALS, c))));
        // AND binds tighter than OR, so b && ... needs no brackets, but an equality under NOT must
        // be bracketed. Brackets are printed with a space inside each side.
        assertEquals("a || b && !( a == b )", print(new Expr.BooleanExpr(L, a, BooleanOp.OR, new Expr.BooleanExpr(L,
                b, BooleanOp.AND, new Expr.PrefixExpr(L, PrefixOp.NOT, new Expr.BooleanExpr(L, a, BooleanOp.DOUBLE_EQUAL, b))))));
        // A binary expression used as a method-call receiver is bracketed so the call applies to
        // the whole sum.
        assertEquals("( a + b ).format()", print(new Expr.MethodCallExpr(L, Optional.of(op(a, BinaryOp.ADDITION, b)),
                false, List.of(id("format")), List.of())));
        // A cast binds tighter than addition, so the operand is bracketed; the type itself is
        // printed unspaced in its own brackets.
        assertEquals("(Integer)( a + b )", print(new Expr.CastExpr(L, type("Integer"), op(a, BinaryOp.ADDITION, b))));
        // The two negations are separated by a space so the output is not read as a -- decrement.
        assertEquals("- -a", print(new Expr.PrefixExpr(L, PrefixOp.NEGATIVE, new Expr.PrefixExpr(L, PrefixOp.NEGATIVE, a))));
    }

    /** Nested AND/OR are bracketed, binds are recorded in the context and printed by their name. */
    @Test
    public void soqlQueryPrintsClausesInOrderWithBinds() {
        Expr bound = var("industry");
        // The tree is AND(Name LIKE, OR(CreatedDate <, NOT Industry = bind)). Only the nested OR
        // gets brackets in the expected text; the NOT and its operand do not.
        WhereExpr condition = new WhereExpr.WhereCompoundExpr(L, WhereCompoundOp.AND, List.of(
                where("Name", QueryOp.LIKE, new QueryLiteral.QueryString(L, "Acme%")),
                new WhereExpr.WhereCompoundExpr(L, WhereCompoundOp.OR, List.of(
                        where("CreatedDate", QueryOp.LESS_THAN, new QueryLiteral.QueryDate(L, LocalDate.of(2020, 1, 31))),
                        new WhereExpr.WhereNotExpr(L, new WhereExpr.WhereOpExpr(L, field("Industry"), QueryOp.EQUAL,
                                new QueryExpr.ApexExpr(L, new ColonExpr(L, bound))))))));
        FieldIdentifier account = new FieldIdentifier(L, Optional.empty(), id("Account"));
        // The constructor's optional slots are filled positionally. Only the select, from, where,
        // order-by and limit slots are set; the rest stay empty.
        Query query = new Query(L,
                new SelectClause.SelectColumns(L, List.of(
                        new SelectExpr.SelectColumnExpr(L, field("Id"), Optional.empty()),
                        new SelectExpr.SelectColumnExpr(L, field("Name"), Optional.of(id("n"))))),
                new FromClause(L, List.of(new FromExpr(L, account, Optional.empty()))),
                Optional.empty(), Optional.of(new WhereClause(L, condition)), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(),
                Optional.of(new OrderByClause(L, List.of(new OrderByExpr.OrderByValue(L, field("Name"),
                        Optional.of(OrderDirection.DESC), Optional.of(OrderNull.NULLS_LAST))))),
                Optional.of(new LimitClause(L, new NumberClause.NumberLiteral(L, 10))),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
        PrintContext ctx = PrintContexts.standard();

        // The date literal is printed unquoted in ISO form, the alias follows its column after a
        // blank, and the bind is written as :tmpVar1 rather than the variable's own name.
        assertEquals("[SELECT Id, Name n FROM Account WHERE Name LIKE 'Acme%' AND (CreatedDate < 2020-01-31 OR "
                        + "NOT Industry = :tmpVar1) ORDER BY Name DESC NULLS LAST LIMIT 10]",
                FACTORY.exprPrinter().print(new Expr.SoqlExpr(L, query), ctx));
        // The context keeps the very bind expression that was passed in, as its first bind, so
        // callers can pair :tmpVar1 with industry.
        assertSame(bound, ctx.getBindExprs().get(0).expr);
        // The entity recorded is the FROM clause's own identifier object, not a copy.
        assertSame(account, ctx.getEntity());
        // Depth is back to 0 once printing ends, so nesting counted while inside the query is
        // undone on the way out.
        assertEquals(0, ctx.getQueryDepth());
    }

    @Test
    public void soslSearchPrintsReturningAndWithClauses() {
        // Account's returning part has two fields, a WHERE and a LIMIT; the other optional slots
        // stay empty.
        ReturningSelectExpr accountFields = new ReturningSelectExpr(L, List.of(field("Id"), field("Name")),
                Optional.empty(), Optional.of(new WhereClause(L, where("Name", QueryOp.NOT_EQUAL, new QueryLiteral.QueryNull(L)))),
                Optional.empty(), Optional.of(new LimitClause(L, new NumberClause.NumberLiteral(L, 5))), Optional.empty(),
                Optional.empty());
        Search search = new Search(L,
                new FindClause(L, new FindValue.FindString(L, "acme")),
                Optional.of(new InClause(L, "all")),
                Optional.of(new ReturningClause(L, List.of(
                        new ReturningExpr(L, id("Account"), Optional.of(accountFields)),
                        new ReturningExpr(L, id("Contact"), Optional.empty())))),
                Optional.of(new WithDivisionClause(L, new DivisionValue.DivisionLiteral(L, "Global"))),
                Optional.empty(),
                List.of(new SearchWithClause(L, id("SNIPPET"),
                                Optional.of(new SearchWithClauseValue.SearchWithTargetValue(L, id("target_length"), 120))),
                        new SearchWithClause(L, id("NETWORK"),
                                Optional.of(new SearchWithClauseValue.SearchWithInValue(L, List.of("a", "b"))))),
                Optional.empty(), Optional.of(new LimitClause(L, new NumberClause.NumberLiteral(L, 20))), Optional.empty());

        // The IN value "all" comes out as IN ALL FIELDS, and returning entity names are
        // lower-cased. Contact, which has no select part, still prints with (Id). The WITH clauses
        // follow in list order, and the search's own LIMIT comes last.
        assertEquals("[FIND 'acme' IN ALL FIELDS RETURNING account(Id, Name WHERE Name != NULL LIMIT 5), contact(Id)"
                        + " WITH DIVISION = 'Global' WITH SNIPPET (target_length=120) WITH NETWORK IN ('a', 'b') LIMIT 20]",
                print(new Expr.SoslExpr(L, search)));
    }

    /** Members one tab deeper than their class, bodies one deeper than their header. */
    @Test
    public void classPrintsMembersAndStatementsIndented() {
        Expr n = var("n");
        // The then-branch is a bare throw with no block, while the else-branch is a block. The
        // printed form therefore has no brace after the if but one after else.
        Stmnt ifElse = new Stmnt.IfElseBlock(L,
                List.of(new IfBlock(L, new Expr.BooleanExpr(L, n, BooleanOp.GREATER_THAN, var("MAX")),
                        Optional.of(new Stmnt.ThrowStmnt(L, new Expr.NewExpr(L, new NewObject.NewStandard(L,
                                type("FooException"), List.of(new Expr.LiteralExpr(L, LiteralType.STRING, "it's\n")))))))),
                Optional.of(new ElseBlock(L, block(exprStmnt(new Expr.PostfixExpr(L, n, PostfixOp.INC))))));
        Stmnt loop = new Stmnt.ForLoop(L, new ForControl.EnhancedForControl(L, type("Integer"),
                new ForInit(L, List.of(id("i")), Optional.of(var("items")))),
                Optional.of(block(exprStmnt(new Expr.AssignmentExpr(L, var("total"), AssignmentOp.ADDITION_EQUALS, var("i"))))));
        MethodDecl run = new MethodDecl(L, List.of(new Modifier.PublicModifier(L)), Optional.of(type("void")), id("run"),
                List.of(new ParameterRef(L, List.of(), type("Integer"), id("n"))),
                Optional.of(block(ifElse, loop, new Stmnt.ReturnStmnt(L, Optional.empty()))));
        PropertyDecl count = new PropertyDecl(L, List.of(new Modifier.PublicModifier(L)), type("Integer"), id("count"),
                Optional.of(new PropertyGetter(L, List.of(), Optional.empty())),
                Optional.of(new PropertySetter(L, List.of(new Modifier.PrivateModifier(L)),
                        Optional.of(block(exprStmnt(new Expr.AssignmentExpr(L, var("count"), AssignmentOp.EQUALS, var("value"))))))));
        VariableDecls max = new VariableDecls(L, List.of(new Modifier.StaticModifier(L), new Modifier.FinalModifier(L)),
                type("Integer"), List.of(new VariableDecl(L, id("MAX"), Optional.of(new Expr.LiteralExpr(L, LiteralType.LONG, 10L)))));
        // An inner class with no modifiers and one type parameter, printed as class Inner<T>.
        ClassDecl inner = new ClassDecl(L, List.of(), id("Inner"), Optional.of(List.of(id("T"))), Optional.empty(), List.of(), List.of());
        ClassDecl foo = new ClassDecl(L,
                List.of(new Modifier.Annotation(L, id("IsTest"), List.of()), new Modifier.PublicModifier(L),
                        new Modifier.WithSharingModifier(L)),
                id("Foo"), Optional.empty(), Optional.of(type("Bar")), List.of(type("Baz")),
                List.of(new BlockMember.FieldMember(L, max), new BlockMember.PropertyMember(L, count),
                        new BlockMember.MethodMember(L, run), new BlockMember.InnerClassMember(L, inner)));

        // The annotation and modifiers print in list order before the class keyword. Members are
        // separated by a blank line, and a getter without a body prints as get;. The blank after
        // the if condition and after the method's closing brace are part of the expected output,
        // as is the missing blank before the method's opening brace; removing any of them breaks
        // the match.
        assertEquals("@IsTest public with sharing class Foo extends Bar implements Baz {\n"
                        + "\tstatic final Integer MAX = 10L;\n\n"
                        + "\tpublic Integer count {\n"
                        + "\t\tget;\n"
                        + "\t\tprivate set {\n"
                        + "\t\t\tcount = value;\n"
                        + "\t\t}\n"
                        + "\t}\n\n"
                        + "\tpublic void run(Integer n){\n"
                        + "\t\tif (n > MAX) \n"
                        + "\t\t\tthrow new FooException('it\\'s\\n');\n"
                        + "\t\telse {\n"
                        + "\t\t\tn++;\n"
                        + "\t\t}\n"
                        + "\t\tfor (Integer i : items) {\n"
                        + "\t\t\ttotal += i;\n"
                        + "\t\t}\n"
                        + "\t\treturn;\n"
                        + "\t} \n\n"
                        + "\tclass Inner<T> {\n"
                        + "\t}\n"
                        + "}",
                FACTORY.compilationUnitPrinter().print(new CompilationUnit.ClassDeclUnit(L, foo), PrintContexts.standard()));
    }
}
