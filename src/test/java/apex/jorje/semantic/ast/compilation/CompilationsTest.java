package apex.jorje.semantic.ast.compilation;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItems;

import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * What the compiler adds to user types: enum constants, exception constructors, interface bridges.
 */
public class CompilationsTest {
    @Test
    public void enumConstantsServeSwitches() {
        TestCompiler good = TestCompiler.compile(
            "public enum Season { WINTER, SUMMER }",
            "public class S { Integer m(Season s) { switch on s { when WINTER { return 1; } when else { return 2; } } } }");
        assertThat(good.getErrors(), empty());
        assertThat(methods(good.verifyClassFiles(), "Season"), hasItems("<init>(Ljava/lang/String;I)V", "<clinit>()V"));

        TestCompiler bad = TestCompiler.compile(
            "public enum Season { WINTER }",
            "public class S { void m(Season s) { switch on s { when SPRING { } } } }");
        assertThat(bad.getErrors(), containsErrors(I18nSupport.getLabel("variable.does.not.exist", "SPRING")));
    }

    @Test
    public void exceptionsGetTheStandardConstructors() {
        TestCompiler good = TestCompiler.compile(
            "public class MyException extends Exception { }",
            "public class T { void m(Exception e) { throw new MyException('a', e); } }");
        assertThat(good.getErrors(), empty());
        assertThat(methods(good.verifyClassFiles(), "MyException"), hasItems("<init>()V",
            "<init>(Ljava/lang/String;)V", "<init>(Lcom/salesforce/api/exception/BaseException;)V",
            "<init>(Ljava/lang/String;Lcom/salesforce/api/exception/BaseException;)V"));

        assertThat(TestCompiler.compile("public class OwnException extends Exception { OwnException(String s) { } }")
            .getErrors(), containsErrors(I18nSupport.getLabel("exception.constructor.already.defined",
                "OwnException(String)")));
    }

    @Test
    public void interfaceMethodsAreBridgedToTheirImplementation() {
        TestCompiler compiler = TestCompiler.compile(
            "public interface I { Integer size(String s); }",
            "public class C implements I { public Integer SIZE(String s) { return 1; } }");
        assertThat(compiler.getErrors(), empty());
        assertThat(methods(compiler.verifyClassFiles(), "C"),
            hasItems("SIZE(Ljava/lang/String;)Ljava/lang/Integer;", "size(Ljava/lang/String;)Ljava/lang/Integer;"));
    }

    private static List<String> methods(Map<String, byte[]> classes, String name) {
        ClassNode node = new ClassNode();
        new ClassReader(classes.get(name)).accept(node, 0);
        return node.methods.stream().map(method -> method.name + method.desc).collect(Collectors.toList());
    }
}
