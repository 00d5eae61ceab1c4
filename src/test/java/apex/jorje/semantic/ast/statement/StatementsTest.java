/*
 * Compiles Apex classes and triggers with TestCompiler and checks statements at two levels:
 * semantic errors for misplaced return, break and continue or wrong loop and DML types, and the
 * bytecode produced, read back with ASM. SCHEMA gives the compiler an Account object so SOQL
 * queries and DML on Account resolve. Clean compiles go through verifyClassFiles before their
 * class bytes are searched for particular instructions.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;

/**
 * Control flow, enhanced for loops and DML statements through the compiler.
 */
public class StatementsTest {
    /**
     * Schema text for compileWithSchema: an Account object with a String field Name.
     */
    private static final String SCHEMA = "Account: Name String";

    @Test
    public void misplacedControlFlowIsReported() {
        // A can reach the end of m without returning an Integer when b is false, B has a statement
        // after return, and C and D use continue and break outside any loop.
        TestCompiler compiler = TestCompiler.compile(
            "public class A { Integer m(Boolean b) { if (b) { return 1; } } }",
            "public class B { void m() { return; m(); } }",
            "public class C { void m() { continue; } }",
            "public class D { void m() { break; } }");
        assertThat(compiler.getErrors(), containsErrors(
            I18nSupport.getLabel("invalid.return.non.void", TypeInfos.INTEGER),
            I18nSupport.getLabel("unreachable.statement"),
            I18nSupport.getLabel("invalid.continue"),
            I18nSupport.getLabel("invalid.break")));
    }

    @Test
    public void forEachIteratesCollectionsAndQueries() {
        // Covers continue and break inside try/finally within a loop, loops over a List and a Set,
        // and both forms of SOQL loop: one row at a time as Account, and in batches as
        // List<Account>.
        TestCompiler good = TestCompiler.compileWithSchema(SCHEMA,
            "public class L { Integer m(List<Integer> l, Set<String> s) {\n"
                + "  Integer n = 0;\n"
                + "  for (Integer i : l) { try { if (i == 1) { continue; } break; } finally { n++; } }\n"
                + "  for (String x : s) { n++; }\n"
                + "  for (Account a : [SELECT Id FROM Account]) { n++; }\n"
                + "  for (List<Account> batch : [SELECT Id FROM Account]) { n++; }\n"
                + "  return n; } }");
        assertThat(good.getErrors(), empty());
        // The returned classes are not inspected; the call puts the bytecode of the try/finally
        // with break and continue through verification.
        good.verifyClassFiles();

        // A Map is not a loop source, and a List<String> cannot feed an Integer loop variable,
        // which is reported as an assignment from String to Integer.
        TestCompiler bad = TestCompiler.compile(
            "public class M { void m(Map<String, Integer> m) { for (Integer i : m) { } } }",
            "public class N { void m(List<String> l) { for (Integer i : l) { } } }");
        assertThat(bad.getErrors(), containsErrors(
            I18nSupport.getLabel("invalid.loop.type", "Map<String,Integer>"),
            I18nSupport.getLabel("illegal.assignment", TypeInfos.STRING, TypeInfos.INTEGER)));
    }

    @Test
    public void aTriggerVariableWithoutValueIsNullOnEachRun() {
        // Trigger T compiles to the class __sfdc_trigger/T, whose invoke method holds the trigger
        // body.
        ClassNode node = new ClassNode();
        new ClassReader(TestCompiler.compileWithSchema(SCHEMA, "trigger T on Account (before insert) {\n"
            + "  Integer seen; if (seen == null) { seen = 0; } seen++; }").verifyClassFiles().get("__sfdc_trigger/T"))
            .accept(node, 0);
        // Takes the first field instruction in invoke, across all its instructions in order; get()
        // fails the test if there is none.
        AbstractInsnNode first = node.methods.stream().filter(method -> method.name.equals("invoke"))
            .flatMap(method -> Arrays.stream(method.instructions.toArray()))
            .filter(insn -> insn instanceof FieldInsnNode).findFirst().get();
        // The first field access must be a PUTSTATIC right after ACONST_NULL, so the variable
        // declared without a value is set to null at the start of each run rather than keeping the
        // last run's count. The opcodes are joined into one string so a mismatch shows both.
        assertThat(first.getPrevious().getOpcode() + " " + first.getOpcode(), is(Opcodes.ACONST_NULL + " " + Opcodes.PUTSTATIC));
    }

    @Test
    public void dmlCallsTheRuntimeOnSObjects() {
        // One statement per DML verb, on a single Account or a List<Account>; merge takes the
        // master record first and then the records to merge in.
        TestCompiler good = TestCompiler.compileWithSchema(SCHEMA,
            "public class D { void m(Account a, List<Account> l) {"
                + " insert a; update l; upsert l; delete a; undelete l; merge a l; } }");
        assertThat(good.getErrors(), empty());
        ClassNode node = new ClassNode();
        new ClassReader(good.verifyClassFiles().get("D")).accept(node, 0);
        // Collects the names of every call whose owner class name ends in DatabaseMethods, across
        // all methods of D; hasItems needs each verb at least once and allows more calls.
        List<String> calls = node.methods.stream()
            .flatMap(method -> Arrays.stream(method.instructions.toArray()))
            .filter(insn -> insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.endsWith("DatabaseMethods"))
            .map(insn -> ((MethodInsnNode) insn).name)
            .collect(Collectors.toList());
        assertThat(calls, hasItems("insert", "update", "upsert", "delete", "undelete", "merge"));

        // insert on an Integer is rejected, merge with a list as master is rejected as a DML type,
        // and merging the number 5 into an Account is reported as an assignment from Integer to
        // Account.
        TestCompiler bad = TestCompiler.compileWithSchema(SCHEMA,
            "public class E { void m() { insert 1; } }",
            "public class F { void m(List<Account> l, Account a) { merge l a; } }",
            "public class G { void m(Account a) { merge a 5; } }");
        assertThat(bad.getErrors(), containsErrors(
            I18nSupport.getLabel("invalid.dml.type", TypeInfos.INTEGER),
            I18nSupport.getLabel("invalid.dml.type", "List<Account>"),
            I18nSupport.getLabel("illegal.assignment", "Integer", "Account")));
    }
}
