/*
 * Runs whole Apex sources through TestCompiler and checks what comes out at the end. It covers
 * class names produced and verified for an interface, an enum, classes and inner classes, a
 * trigger's object, and an anonymous block. It also covers the line and column of the first error
 * for many faulty units, and the references a unit records. SCHEMA supplies Account with two
 * fields so SOQL, DML and field references resolve. assertError compiles one unit while collecting
 * errors and compares the message and location of the first error.
 */
package apex.jorje.semantic.compiler;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static apex.jorje.semantic.matchers.IsTypedExternalDependency.matching;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Compiling end to end through ApexCompiler with the host stand-ins: named units, a
 * trigger, an anonymous block, located errors and references. (Printing parsed source back is
 * ParserEngineTest's.)
 */
public class EndToEndCompileTest {
    /**
     * Account with a String Name and a Decimal AnnualRevenue; the faulty units use the misspelling
     * Acount and a field Bogus__c that this schema lacks.
     */
    private static final String SCHEMA = "Account: Name String, AnnualRevenue Decimal";

    @Test
    public void namedUnitsCompileToClassesThatVerify() {
        // Square implements Shape and nests Corner. Drawing uses all of them, passes an Integer
        // and a decimal literal to the Decimal constructor, compares an enum value and calls its
        // own inner Counter.
        TestCompiler compiler = TestCompiler.compile(
            "public interface Shape { Decimal area(); }",
            "public enum Color { RED, GREEN }",
            "public virtual class Square implements Shape {\n"
                + "  protected Decimal side;\n"
                + "  public Color tint = Color.RED;\n"
                + "  public Square(Decimal side) { this.side = side; }\n"
                + "  public Decimal area() { return side * side; }\n"
                + "  public class Corner { public Integer index; }\n"
                + "}",
            "public class Drawing {\n"
                + "  public List<Shape> shapes = new List<Shape>{ new Square(2), new Square(3.5) };\n"
                + "  public Map<String, Integer> counts = new Map<String, Integer>();\n"
                + "  public Decimal total() {\n"
                + "    Decimal sum = 0;\n"
                + "    for (Shape s : shapes) { sum += s.area(); }\n"
                + "    return sum;\n"
                + "  }\n"
                + "  public Boolean isRed(Square sq) { return sq.tint == Color.RED; }\n"
                + "  public Square.Corner corner() { Square.Corner c = new Square.Corner(); c.index = new Counter().next(); return c; }\n"
                + "  class Counter { Integer n = 0; Integer next() { n++; return n; } }\n"
                + "}");
        assertThat(compiler.getErrors(), empty());
        // hasItems allows extra classes, so these six names only need to be among the verified
        // outputs, with inner classes named Outer$Inner.
        assertThat(compiler.verifyClassFiles().keySet(),
            hasItems("Shape", "Color", "Square", "Square$Corner", "Drawing", "Drawing$Counter"));
    }

    @Test
    public void triggerWithSoqlAndDmlCompiles() {
        // Trigger.new and Trigger.newMap come from the trigger context, :name binds a local into
        // the query, and upsert names Account.Name as the field to match records on.
        TestCompiler compiler = TestCompiler.compileWithSchema(SCHEMA,
            "trigger Revenue on Account (before insert, after update) {\n"
                + "  for (Account a : Trigger.new) {\n"
                + "    if (a.AnnualRevenue == null) { a.AnnualRevenue = 0; }\n"
                + "  }\n"
                + "  String name = 'Acme';\n"
                + "  List<Account> same = [SELECT Id, Name FROM Account WHERE Name = :name];\n"
                + "  update same;\n"
                + "  upsert same Account.Name;\n"
                + "  Map<Id, SObject> changed = Trigger.newMap;\n"
                + "}");
        assertThat(compiler.getErrors(), empty());
        compiler.verifyClassFiles();
        // The trigger output keeps the object the trigger is declared on, read back through its
        // Apex name.
        assertEquals("Account", compiler.getUnit(0).getOutput().getTriggerInfo().getEntityTypeInfo().getApexName());
    }

    @Test
    public void anonymousBlockCompiles() {
        // The whole block is expected to compile to exactly one class.
        TestCompiler compiler = TestCompiler.compileAnonymous("",
            "Integer total = 0;\n"
                + "for (Integer i = 0; i < 10; i++) { total += i; }\n"
                + "String message = 'total: ' + total;");
        assertThat(compiler.getErrors(), empty());
        assertThat(compiler.verifyClassFiles().size(), is(1));
    }

    @Test
    public void faultyUnitsGiveLocatedErrors() {
        // Each case expects its message as the first error, at a 1-based line and column. In the
        // first case, return starts at column 32 and missing at 39.
        assertError("public class A { Integer f() { return missing; } }",
            1, 39, I18nSupport.getLabel("variable.does.not.exist", "missing"));
        assertError("public class A { void f() { Integer i = 'text'; } }",
            1, 37, I18nSupport.getLabel("illegal.assignment", "String", "Integer"));
        assertError("public class A { Integer a; String a; }",
            1, 36, I18nSupport.getLabel("duplicate.field", "a"));
        // A class extending itself is reported at column 1, the start of its declaration.
        assertError("public virtual class A extends A { }",
            1, 1, I18nSupport.getLabel("circular.definition", "A"));
        assertError("public class A { @Future Integer x; }",
            1, 18, I18nSupport.getLabel("modifier.is.not.allowed", "Future", "field"));
        // A parse error also goes through assertError: the semicolon at column 30 stands where an
        // expression was expected.
        assertError("public class A { Integer x = ; }",
            1, 30, I18nSupport.getLabel("unexpected.token", "';'"));
        assertError("public class A { Object o = [SELECT Id FROM Acount]; }",
            1, 45, I18nSupport.getLabel("invalid.unresolved.type", "Acount"));
        assertError("public class A { Object o = [SELECT Bogus__c FROM Account]; }",
            1, 29, I18nSupport.getLabel("field.does.not.exist", "Bogus__c", "Account"));
        // The trigger's object is resolved in the Schema namespace, so the message names
        // Schema.Acount, at column 14 where Acount starts.
        assertError("trigger T on Acount (before insert) { }",
            1, 14, I18nSupport.getLabel("invalid.unresolved.type", "Schema.Acount"));
        assertError("trigger T on AggregateResult (before insert) { }",
            1, 14, I18nSupport.getLabel("sobject.not.triggerable", "AggregateResult"));
        // The error sits at the class name G, column 14.
        assertError("public class G<T> { }",
            1, 14, I18nSupport.getLabel("type.parameters.not.allowed", "G"));
        // Binding the result of a void method is reported as a conversion from void to Object, at
        // the call n() inside the query.
        assertError("public class A { void n() {} void f() { Object o = [SELECT Id FROM Account WHERE Name = :n()]; } }",
            1, 90, I18nSupport.getLabel("illegal.conversion", "void", "Object"));
        // Q gets a default constructor, but P declares only P(Integer); the error is at Q's name,
        // column 61.
        assertError("public class O { virtual class P { P(Integer x) { } } class Q extends P { } }",
            1, 61, I18nSupport.getLabel("invalid.default.constructor", "O.P"));
        // Property names clash regardless of case, so X after x is a duplicate, reported at X,
        // column 49.
        assertError("public class P { Integer x { get; set; } String X { get; set; } }",
            1, 49, I18nSupport.getLabel("duplicate.field", "X"));
        // A field clashes with a property of the same name, reported at the field's name.
        assertError("public class P { Integer x { get; set; } Integer x; }",
            1, 50, I18nSupport.getLabel("duplicate.field", "x"));
        // A return inside a static initializer is not a return from a method.
        assertError("public class S { static { return; } }",
            1, 27, I18nSupport.getLabel("invalid.return.from.non.method"));
    }

    @Test
    public void usesOfAnUnresolvedTypeAreNotReportedAgain() {
        // Four Foo errors are expected, as many as the declarations that name Foo: field f, the
        // return of r, parameter p and property q. The uses of f in m add none, while the String
        // assigned to K and the use of p are still reported.
        List<CompilationException> errors = TestCompiler.compileCollectingErrors(SCHEMA,
            "public class U { class K { } Foo f; K k; void m() { f = null; Object o = f; k = 'a'; }\n"
                + "  Foo r() { return null; } void t(Foo p) { p = null; } Foo q { get; set; } }").getErrors();
        String invalid = I18nSupport.getLabel("invalid.unresolved.type", "Foo");
        assertThat(errors, containsErrors(invalid, invalid, invalid,
            I18nSupport.getLabel("illegal.assignment", "String", "U.K"), invalid,
            I18nSupport.getLabel("variable.does.not.exist", "p")));
    }

    private static void assertError(String source, int line, int column, String message) {
        // compileCollectingErrors keeps going past the first error and returns them all, here
        // compiled against SCHEMA.
        List<CompilationException> errors = TestCompiler.compileCollectingErrors(SCHEMA, source).getErrors();
        assertThat(source, errors, containsErrors(message));
        Location loc = errors.get(0).getLoc();
        // Only the first error's location is compared, as line:column in one string so a mismatch
        // shows both; the source is the assertion reason.
        assertEquals(source, line + ":" + column, loc.getLine() + ":" + loc.getColumn());
    }

    @Test
    public void referencesListUsedClassAndSObjectField() {
        // Client reads and writes Account fields, calls Util.one and reads Account.SObjectType; it
        // is unit 1 because it is listed second.
        TestCompiler compiler = TestCompiler.compileWithSchema(SCHEMA,
            "public class Util { public static Integer one() { return 1; } }",
            "public class Client { Integer f(Account a) { a.Name = 'x'; a = new Account(AnnualRevenue = 1); return Util.one(); }\n"
                + "  Schema.SObjectType t = Account.SObjectType; }");
        assertThat(compiler.getErrors(), empty());
        assertThat(compiler.getUnit(1).getReferences(), hasItems(
            matching().withTypeName("Util").build(),
            matching().withTypeName("Account").withFieldName("Name").build(),
            matching().withTypeName("Account").withFieldName("AnnualRevenue").build()));
        // A static reference to the SObject type is located at its name.
        assertThat(compiler.getUnit(1).getReferences().stream()
            .map(reference -> ((TypedExternalDependency) reference).getLoc())
            .map(loc -> loc.getLine() + ":" + loc.getColumn()).collect(Collectors.toList()), hasItem("2:26"));
    }
}
