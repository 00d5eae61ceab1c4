/*
 * Compiles Apex sources with TestCompiler and checks two things: the labeled errors for unresolved
 * or illegal references, with their line:column positions, and the ordered calls that each
 * compiled method emits. calls parses one class file with ASM and lists every method call
 * instruction of the named method as owner.name plus descriptor, so contains compares the whole
 * call sequence.
 */
package apex.jorje.semantic.ast.expression;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;

import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;

/**
 * References, calls and creations through the compiler: their resolution errors, and the calls
 * they emit.
 */
public class CallExpressionsTest {
    /**
     * Owners of the runtime calls that collection creation and SOQL queries compile to, built from
     * the package prefixes in PackageNames.
     */
    private static final String HELPER = PackageNames.JAVA_BINDING_PACKAGE + "common/apex/api/sobject/PlatformInvokeSobjectHelper";
    private static final String DATABASE = PackageNames.BCL_PACKAGE + "DatabaseMethods";

    @Test
    public void unresolvedNamesAreReportedWhereTheyAre() {
        TestCompiler compiler = TestCompiler.compile(
            "public class A {\n"
                + "  A(String s) {}\n"
                + "  void i() {}\n"
                + "  static void m() {\n"
                + "    z.q();\n"
                + "    foo(1);\n"
                + "    i();\n"
                + "    new A(1);\n"
                + "  }\n"
                + "  class B { void n() { i(); } }\n"
                + "}");
        assertThat(compiler.getErrors(), containsErrors(
            I18nSupport.getLabel("invalid.non.static.method.context", "void A.i()"),
            I18nSupport.getLabel("variable.does.not.exist", "z"),
            I18nSupport.getLabel("invalid.method.not.found", "void foo(Integer)", "A"),
            I18nSupport.getLabel("invalid.non.static.method.context", "void A.i()"),
            I18nSupport.getLabel("invalid.constructor.not.found", "A", "(Integer)")));
        // The errors come in a fixed order: first the inner class's i() at 10:24, then m's four
        // statements in source order, each at column 5 where the statement starts. The inner B is
        // reported with the same label as static m because it calls A's instance method i().
        assertThat(compiler.getErrors().stream()
                .map(error -> error.getLoc().getLine() + ":" + error.getLoc().getColumn())
                .collect(Collectors.toList()),
            contains("10:24", "5:5", "6:5", "7:5", "8:5"));
    }

    @Test
    public void constructorCallArgumentsReachNoInstanceMembers() {
        TestCompiler compiler = TestCompiler.compile(
            "public virtual class A { public A(Integer i) { } }",
            "public class B extends A {\n"
                + "  Integer v = 1;\n"
                + "  B() { super(helper()); }\n"
                + "  B(String s) { this(v == 1); }\n"
                + "  B(Boolean b) { super(s()); }\n"
                + "  Integer helper() { return 2; }\n"
                + "  static Integer s() { return 3; }\n"
                + "}");
        // Only B() and B(String) are reported: an instance method or field used in a super(...) or
        // this(...) argument is an error, while B(Boolean)'s static s() is allowed.
        assertThat(compiler.getErrors(), containsErrors(
            I18nSupport.getLabel("illegal.instance.method.reference.in.constructor", "Integer B.helper()"),
            I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "v")));
    }

    @Test
    public void callsBindToTheirMethodsAndCreationsToTheRuntime() {
        Map<String, byte[]> classes = TestCompiler.compileWithSchema("Account: Name String",
            "public class A {\n"
                + "  Integer n;\n"
                + "  public A(Integer n) { this.n = n; }\n"
                + "  public Integer get() { return n; }\n"
                + "  public Integer own() { return get(); }\n"
                + "  public static A make() { return new A(2); }\n"
                + "  public Account one() { return [SELECT Id FROM Account LIMIT 1]; }\n"
                + "}",
            "public class B {\n"
                + "  void run(String name) {\n"
                + "    A a = A.make();\n"
                + "    a.get();\n"
                + "    List<String> l = new List<String>{'x'};\n"
                + "    Map<String, A> m = new Map<String, A>{'k' => a};\n"
                + "    List<Account> rows = [SELECT Id FROM Account WHERE Name = :name];\n"
                + "  }\n"
                + "}").verifyClassFiles();
        // A call to an instance method of the same class binds directly to A.get with its full
        // descriptor.
        assertThat(calls(classes.get("A"), "own"), contains("A.get()Ljava/lang/Integer;"));
        // The literal 2 is boxed through Integer.valueOf before the constructor call that takes an
        // Integer.
        assertThat(calls(classes.get("A"), "make"), contains(
            "java/lang/Integer.valueOf(I)Ljava/lang/Integer;", "A.<init>(Ljava/lang/Integer;)V"));
        // A query is built from a string, run, and reduced to one Account by getSingleRow because
        // the method returns a single row.
        assertThat(calls(classes.get("A"), "one"), contains(
            DATABASE + ".createQuery(Ljava/lang/String;)Ljava/lang/Object;",
            DATABASE + ".query(Ljava/lang/Object;)Ljava/lang/Object;",
            PackageNames.BCL_PACKAGE + "SObjectMethods.getSingleRow(Ljava/lang/Object;Z)L" + PackageNames.BUILT_IN + "SObject;"));
        // Each collection initializer creates its collection through the helper and then adds each
        // element in turn; the bind variable :name is passed through bind between createQuery and
        // query.
        assertThat(calls(classes.get("B"), "run"), contains(
            "A.make()LA;",
            "A.get()Ljava/lang/Integer;",
            HELPER + ".createList(Ljava/lang/String;)Ljava/lang/Object;",
            PackageNames.BUILT_IN_FAST + "List.add(Ljava/lang/Object;)V",
            HELPER + ".createMap(Ljava/lang/String;)Ljava/lang/Object;",
            PackageNames.BUILT_IN_FAST + "Map.put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
            DATABASE + ".createQuery(Ljava/lang/String;)Ljava/lang/Object;",
            DATABASE + ".bind(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)Ljava/lang/Object;",
            DATABASE + ".query(Ljava/lang/Object;)Ljava/lang/Object;"));
    }

    @Test
    public void anIdPassedAsAStringBecomesTheStringOfItsValue() {
        byte[] bytes = TestCompiler.compile("public class C { static Integer len(String s) { return 0; }\n"
            + "  static String same(Id i) { String s = i; len(i); return i; } }").verifyClassFiles().get("C");
        String toString = "java/util/Objects.toString(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;";
        // Each use of i as a String (assignment, argument, return) converts through
        // Objects.toString with a default, giving three toString calls around the one len call.
        assertThat(calls(bytes, "same"), contains(toString, toString, "C.len(Ljava/lang/String;)Ljava/lang/Integer;", toString));
    }

    /**
     * The calls in the method, as owner.name descriptor, without the runtime's bookkeeping calls.
     */
    private static List<String> calls(byte[] bytes, String method) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        // Every method whose name equals the given name contributes, so overloads would be merged
        // into one list in class order, each keeping its instruction order.
        return node.methods.stream()
            .filter(m -> m.name.equals(method))
            .flatMap(m -> StreamSupport.stream(m.instructions.spliterator(), false))
            .filter(insn -> insn instanceof MethodInsnNode)
            .map(insn -> (MethodInsnNode) insn)
            .filter(call -> !call.owner.endsWith("/SystemMethods"))
            .map(call -> call.owner + "." + call.name + call.desc)
            .collect(Collectors.toList());
    }
}
