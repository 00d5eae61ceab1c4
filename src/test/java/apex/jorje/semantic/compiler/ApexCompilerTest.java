/*
 * Compiles one class that uses the main statement forms and checks what the compiler produces: no
 * errors, a single inner class output, per-line code flags and two verified classes. A second test
 * compiles a chain of units where one has a type error and checks that the error is repeated, with
 * a prefix, for each unit that depends on it directly or through another unit.
 */
package apex.jorje.semantic.compiler;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.junit.Assert.assertTrue;

import apex.jorje.semantic.tester.TestCompiler;

import org.junit.Test;

/**
 * A class using every kind of statement compiles through ApexCompiler to verifiable classes, and
 * errors reach the units that depend on a broken one.
 */
public class ApexCompilerTest {
    @Test
    public void classWithStatementsCompilesToVerifiedClassAndInnerClass() {
        // The source covers a field, a property, an inner exception, a constructor, if/else, for
        // with continue and break, enhanced for, while, switch, and try with two catches and a
        // finally.
        TestCompiler compiler = TestCompiler.compile("public class A {\n"
            + "  private Integer count = 0;\n"
            + "  public String name { get; set; }\n"
            + "  public class FailureException extends Exception {}\n"
            + "  public A(String name) { this.name = name; }\n"
            + "  public Integer max(Integer a, Integer b) { if (a < b) { return b; } else { return a; } }\n"
            + "  public Integer loops(List<Integer> xs) {\n"
            + "    Integer total = 0;\n"
            + "    for (Integer i = 0; i < 10; i++) { if (i == 3) { continue; } if (i == 8) { break; } total = max(total, i); }\n"
            + "    for (Integer x : xs) { total += x; }\n"
            + "    while (total > 100) { total--; }\n"
            + "    return total;\n"
            + "  }\n"
            + "  public String describe(Integer n) {\n"
            + "    switch on n { when 1 { return 'one'; } when 2, 3 { return 'few'; } when else { return 'many'; } }\n"
            + "  }\n"
            + "  public Integer safe(Integer n) {\n"
            + "    Integer result = 0;\n"
            + "    try { if (n < 0) { throw new FailureException('negative'); } result = n; }\n"
            + "    catch (FailureException e) { result = -1; } catch (Exception e) { result = -2; }\n"
            + "    finally { count++; }\n"
            + "    return result;\n"
            + "  }\n"
            + "}");
        assertThat(compiler.getErrors(), empty());
        CompilationOutput output = compiler.getUnit(0).getOutput();
        // contains requires exactly one key, so the exception is the only inner output.
        assertThat(output.getInnerOutputs().keySet(), contains("A$FailureException"));
        // Lines are looked up by 1-based source line: 8 is Integer total = 0; in loops, 12 is its
        // return, and 13 holds only the brace closing loops.
        assertTrue("statement lines are code lines, a closing brace is not",
            output.getLines().get(8) && output.getLines().get(12) && !output.getLines().get(13));
        // contains requires exactly these two classes in this order: the outer class, then its
        // inner exception.
        assertThat(compiler.verifyClassFiles().keySet(), contains("A", "A$FailureException"));
    }

    @Test
    public void errorsPassToDependentUnits() {
        // Broken returns a String from an Integer method, User1 calls Broken, User2 calls User1,
        // and Free uses none of them.
        TestCompiler compiler = TestCompiler.compile(
            "public class Broken { public static Integer foo() { return 'x'; } }",
            "public class User1 { public Integer bar() { return Broken.foo(); } }",
            "public class User2 { public Integer baz() { return new User1().bar(); } }",
            "public class Free {}");
        // Each dependent's message wraps the message of the unit it depends on, so User2's error
        // names User1 and then repeats Broken's text; no message is listed for Free.
        assertThat(compiler.getErrors(), containsErrors(
            "Illegal conversion from String to Integer",
            "Dependent class Broken is invalid: Illegal conversion from String to Integer",
            "Dependent class User1 is invalid through Dependent class Broken is invalid: Illegal conversion from String to Integer"));
    }
}
