/*
 * Compiles small Apex sources with TestCompiler and checks either the reported errors, matched
 * against I18nSupport labels, or the members found in the verified class files. The nodes helper
 * parses every class file with ASM into ClassNode trees. The members, usedFromOtherClasses and
 * methods helpers turn those trees into owner.name plus descriptor strings, so assertions compare
 * plain strings. The usedFromOtherClasses list checked against members(classes, false) shows that
 * each cross-class reference lands on a member without the JVM private flag.
 */
package apex.jorje.semantic.ast.compilation;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.in;

import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;

/**
 * What the compiler adds to user types (enum constants, exception constructors, interface
 * bridges) and the checks of their members against their parents.
 */
public class CompilationsTest {
    @Test
    public void enumConstantsServeSwitches() {
        TestCompiler good = TestCompiler.compile(
            "public enum Season { WINTER, SUMMER }",
            "public class S { Integer m(Season s) { switch on s { when WINTER { return 1; } when else { return 2; } } } }");
        assertThat(good.getErrors(), empty());
        // The descriptor (Ljava/lang/String;I)V is a constructor taking a String and a primitive
        // int, and <clinit> is the static initializer; both must be in Season's class for the
        // switch to compile against it.
        assertThat(methods(good.verifyClassFiles(), "Season"), hasItems("<init>(Ljava/lang/String;I)V", "<clinit>()V"));

        TestCompiler bad = TestCompiler.compile(
            "public enum Season { WINTER }",
            "public class S { void m(Season s) { switch on s { when SPRING { } } } }");
        // A when value that is not one of the enum's constants is reported as a missing variable
        // named SPRING.
        assertThat(bad.getErrors(), containsErrors(I18nSupport.getLabel("variable.does.not.exist", "SPRING")));
    }

    @Test
    public void exceptionsGetTheStandardConstructors() {
        TestCompiler good = TestCompiler.compile(
            "public class MyException extends Exception { }",
            "public class T { void m(Exception e) { throw new MyException('a', e); } }");
        assertThat(good.getErrors(), empty());
        // MyException declares no constructor yet gets all four: no argument, message, cause, and
        // message plus cause, with the cause typed as BaseException from the exception package.
        assertThat(methods(good.verifyClassFiles(), "MyException"), hasItems("<init>()V",
            "<init>(Ljava/lang/String;)V", "<init>(L" + PackageNames.EXCEPTION_PACKAGE + "BaseException;)V",
            "<init>(Ljava/lang/String;L" + PackageNames.EXCEPTION_PACKAGE + "BaseException;)V"));

        // Declaring one of those standard signatures yourself is an error that names the clashing
        // constructor, here OwnException(String).
        assertThat(TestCompiler.compile("public class OwnException extends Exception { OwnException(String s) { } }")
            .getErrors(), containsErrors(I18nSupport.getLabel("exception.constructor.already.defined",
                "OwnException(String)")));
    }

    @Test
    public void interfaceMethodsAreBridgedToTheirImplementation() {
        // Trusted, as type parameters need a permission the stand-in org lacks (EndToEndCompileTest).
        TestCompiler compiler = TestCompiler.compileTrusted(
            "public interface I { Integer size(String s); }",
            "public class C implements I { public Integer SIZE(String s) { return 1; } }",
            "public interface P<T> { List<T> all(); T one(); }",
            "public class D implements P<String> { public List<String> all() { return null; } public String one() { return ''; } }");
        assertThat(compiler.getErrors(), empty());
        Map<String, byte[]> classes = compiler.verifyClassFiles();
        assertThat(methods(classes, "C"),
            hasItems("SIZE(Ljava/lang/String;)Ljava/lang/Integer;", "size(Ljava/lang/String;)Ljava/lang/Integer;"));
        // Both erased descriptors return Object; all's name gains a suffix while one keeps its
        // plain name.
        assertThat(methods(classes, "P"), hasItems("all_rList$$lT$$r()Ljava/lang/Object;", "one()Ljava/lang/Object;"));
        // D, implementing P<String>, must carry the same names and erased descriptors as P so
        // calls made through P resolve on D.
        assertThat(methods(classes, "D"), hasItems("all_rList$$lT$$r()Ljava/lang/Object;", "one()Ljava/lang/Object;"));
    }

    @Test
    public void overridesAndMembersAreCheckedAgainstTheirType() {
        // W may redeclare p because V's p is private, may declare equals(Object) without override,
        // and overrides toString with the keyword.
        TestCompiler good = TestCompiler.compile(
            "public virtual class V { public virtual Integer f() { return 1; } private void p() { } }",
            "public class W extends V { public override Integer f() { return 2; } public void p() { }\n"
                + "  public Boolean equals(Object o) { return true; } public override String toString() { return ''; } }");
        assertThat(good.getErrors(), empty());

        // Each class from B to K breaks one rule: B omits override, C overrides non-virtual g, D
        // overrides a method A lacks, E changes f's return type, the inner G leaves F's abstract f
        // unimplemented, H is concrete with an abstract method, and K narrows f to private.
        TestCompiler bad = TestCompiler.compile(
            "public virtual class A { public virtual Integer f() { return 1; } public Integer g() { return 1; } }",
            "public class B extends A { public Integer f() { return 2; } }",
            "public class C extends A { public override Integer g() { return 2; } }",
            "public class D extends A { public override Integer h() { return 2; } }",
            "public class E extends A { public override String f() { return ''; } }",
            "public abstract class F { public abstract void f(); public class G extends F { } }",
            "public class H { public abstract void f(); }",
            "public class K extends A { private override Integer f() { return 2; } }");
        assertThat(bad.getErrors(), containsErrors(
            I18nSupport.getLabel("method.must.use.override", "Integer B.f()"),
            I18nSupport.getLabel("non.virtual.method.override", "Integer A.g()"),
            I18nSupport.getLabel("method.does.not.override", "Integer D.h()"),
            I18nSupport.getLabel("method.override.return.type", "String E.f()", "Integer"),
            I18nSupport.getLabel("class.must.implement.abstract.method", "F.G", "void F.f()"),
            I18nSupport.getLabel("abstract.method.in.concrete.class", "void H.f()"),
            I18nSupport.getLabel("method.override.lower.visibility", "Integer K.f()")));
        // Inner types may not nest further; L inside K is reported against K, named J.K.
        assertThat(TestCompiler.compile("public class J { class K { class L { } } }").getErrors(),
            containsErrors(I18nSupport.getLabel("inner.type.has.inner.type", "J.K")));
        // The field and the static method are each rejected, so the same label is expected twice,
        // once per member.
        assertThat(TestCompiler.compile("public interface M { Integer x; static void f(); }").getErrors(),
            containsErrors(I18nSupport.getLabel("interface.member.not.method"),
                I18nSupport.getLabel("interface.member.not.method")));
    }

    @Test
    public void innerAndOuterClassesReachEachOthersPrivateMembers() {
        // Inner reads Outer's private static field, calls its private static method and private
        // constructor, and writes the property that has a private setter, while Outer calls
        // Inner's private hidden(); each of these crosses from one class file to another.
        Map<String, byte[]> classes = TestCompiler.compile(
            "public class Outer { private static Integer secret = 41; private Integer mine = 1;\n"
                + "  private static Integer helper() { return 1; } private Outer(Integer i) { }\n"
                + "  public Integer count { get; private set; }\n"
                + "  public class Inner { private Integer hidden() { return 2; }\n"
                + "    public Integer reveal(Outer o) { o.count = 1; new Outer(1); return secret + helper() + o.mine; } }\n"
                + "  public Integer back(Inner i) { return i.hidden(); } }").verifyClassFiles();
        // Without nests the JVM lets no class use a private member of another.
        assertThat(usedFromOtherClasses(classes), everyItem(in(members(classes, false))));
        // Still private, so that no subclass's hidden() takes its calls.
        assertThat(members(classes, true), hasItem("Outer$Inner.hidden()Ljava/lang/Integer;"));
    }

    @Test
    public void membersWithoutAccessKeywordArePrivate() {
        Map<String, byte[]> classes = TestCompiler.compile(
            "public virtual class QA { Integer m() { return 1; } Integer n { get; set; }\n"
                + "  public Integer call() { n = 1; return m(); } }",
            "public class QB extends QA { public Integer m() { return 2; } public Integer n { get; set; } }").verifyClassFiles();
        // QA's m and the accessor of its property n stay JVM-private although QB redeclares both
        // as public, so QA.call keeps binding to QA's own members.
        assertThat(members(classes, true), hasItems("QA.m()Ljava/lang/Integer;", "QA.__accessor_n(Ljava/lang/Integer;)V"));
    }

    @Test
    public void onlyOverridesTakeOverPrivateVirtualMethods() {
        Map<String, byte[]> classes = TestCompiler.compile(
            "public virtual class V { virtual Integer m() { return 1; } private virtual Integer p() { return 10; }\n"
                + "  public Integer call() { return m() + p(); }\n"
                + "  public class W extends V { override Integer m() { return 2; } private override Integer p() { return 20; } } }",
            "public class PX extends V { Integer p() { return 3; } }").verifyClassFiles();
        // contains demands that PX.p be the only JVM-private member across all compiled classes:
        // PX.p has no keyword and overrides nothing, so it stays private, while V's m and p,
        // overridden in W, must not be private.
        assertThat(members(classes, true), contains("PX.p()Ljava/lang/Integer;"));
    }

    @Test
    public void testsReachTestVisiblePrivateMembers() {
        Map<String, byte[]> classes = TestCompiler.compile(
            "public class TV { @TestVisible private Integer hidden() { return 3; } @TestVisible private Integer n { get; set; } }",
            "@isTest public class TVT { @isTest static void peek() { TV t = new TV(); t.n = 4; Integer k = t.n + t.hidden(); } }")
            .verifyClassFiles();
        // The test class reads and writes n and calls hidden(), so these @TestVisible members must
        // have lost the JVM private flag.
        assertThat(usedFromOtherClasses(classes), everyItem(in(members(classes, false))));
    }

    @Test
    public void innerExceptionsGetTheDefaultMessage() {
        Map<String, byte[]> classes = TestCompiler.compile(
            "public class Msg { public class InnerException extends Exception { } }").verifyClassFiles();
        List<Object> constants = new ArrayList<>();
        // Gathers every LDC constant from the no-argument constructors of Msg$InnerException, the
        // JVM name of the inner class.
        nodes(classes).stream().filter(node -> node.name.equals("Msg$InnerException"))
            .flatMap(node -> node.methods.stream()).filter(method -> method.desc.equals("()V"))
            .forEach(method -> method.instructions.forEach(insn -> {
                if (insn instanceof LdcInsnNode ldc) {
                    constants.add(ldc.cst);
                }
            }));
        // An exception built with no message gets this fixed text as its default, loaded as a
        // constant.
        assertThat(constants, hasItem("Script-thrown exception"));
    }

    private static List<ClassNode> nodes(Map<String, byte[]> classes) {
        return classes.values().stream().map(bytes -> {
            ClassNode node = new ClassNode();
            // Flags 0 asks ClassReader to skip nothing, so instructions, frames and debug
            // information all stay in the tree.
            new ClassReader(bytes).accept(node, 0);
            return node;
        }).collect(Collectors.toList());
    }

    /**
     * The fields and methods of the classes, as owner.name and a method's descriptor, that have the
     * JVM's private flag, or that don't.
     */
    private static List<String> members(Map<String, byte[]> classes, boolean isPrivate) {
        List<String> members = new ArrayList<>();
        nodes(classes).forEach(node -> {
            // Masking with ACC_PRIVATE gives a boolean that is compared with isPrivate, so one
            // pass serves both the private and the non-private list; fields get no descriptor,
            // while methods do.
            node.fields.stream().filter(f -> ((f.access & Opcodes.ACC_PRIVATE) != 0) == isPrivate)
                .forEach(f -> members.add(node.name + "." + f.name));
            node.methods.stream().filter(m -> ((m.access & Opcodes.ACC_PRIVATE) != 0) == isPrivate)
                .forEach(m -> members.add(node.name + "." + m.name + m.desc));
        });
        return members;
    }

    /**
     * The fields and methods of the classes that another of them uses, named as by members.
     */
    private static List<String> usedFromOtherClasses(Map<String, byte[]> classes) {
        List<String> used = new ArrayList<>();
        nodes(classes).forEach(node -> node.methods.forEach(m -> m.instructions.forEach(insn -> {
            // Only references to another class in the map count; self-references and library
            // owners such as java/lang/Integer fail the owner checks. For example, Outer$Inner
            // reading secret adds "Outer.secret".
            if (insn instanceof FieldInsnNode f && !f.owner.equals(node.name) && classes.containsKey(f.owner)) {
                used.add(f.owner + "." + f.name);
            } else if (insn instanceof MethodInsnNode c && !c.owner.equals(node.name) && classes.containsKey(c.owner)) {
                used.add(c.owner + "." + c.name + c.desc);
            }
        })));
        return used;
    }

    private static List<String> methods(Map<String, byte[]> classes, String name) {
        ClassNode node = new ClassNode();
        // classes.get returns null for a name that is not in the map, so a misspelled class name
        // fails here instead of giving an empty list.
        new ClassReader(classes.get(name)).accept(node, 0);
        return node.methods.stream().map(method -> method.name + method.desc).collect(Collectors.toList());
    }
}
