/*
 * Checks that modifier and annotation rules produce their localized errors, and that accepted
 * modifiers are recorded in the generated bytecode. Each test compiles Apex source strings with
 * TestCompiler and compares the errors with labels built by I18nSupport from message keys and type
 * infos. The last test reads the compiled class back with ASM's ClassReader into a ClassNode and
 * inspects the first visible annotation on a method.
 */
package apex.jorje.semantic.ast.modifier;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The rules of modifiers and annotations, each family in the compiler stage that checks it.
 */
public class ModifierRulesTest {
    @Test
    public void modifiersAreCheckedAgainstTheirDeclaration() {
        // Each unit breaks a modifier or annotation rule: @future on an instance method,
        // webservice in a non-global class, a test method with a parameter, an annotation that
        // does not resolve, static on a local variable, public together with private, and two
        // NamespaceGuard classes.
        TestCompiler compiler = TestCompiler.compile(
            "public class A { @future void m() { } }",
            "public class B { webservice static void m() { } }",
            "@isTest public class C { @isTest static void m(Integer i) { } }",
            "public class E { @Unknown static void m() { } }",
            "public class F { void m() { static Integer i = 1; } }",
            "public class G { public private Integer x; }",
            "@NamespaceGuard public class H { public void m() { } }",
            "@NamespaceGuard public class I { public static void m() { } }");
        // The future label takes Element.METHOD and STATIC because @future on a method needs the
        // static modifier, and an unknown annotation is reported as an unresolved type named
        // Unknown.
        assertThat(compiler.getErrors(), containsErrors(
            I18nSupport.getLabel("modifier.requires.modifier", AnnotationTypeInfos.FUTURE, Element.METHOD,
                ModifierTypeInfos.STATIC),
            I18nSupport.getLabel("modifier.requires.global.type", ModifierTypeInfos.WEB_SERVICE),
            I18nSupport.getLabel("test.method.cannot.have.params"),
            I18nSupport.getLabel("invalid.unresolved.type", "Unknown"),
            I18nSupport.getLabel("modifier.is.not.allowed", ModifierTypeInfos.STATIC, Element.VARIABLE),
            I18nSupport.getLabel("modifier.conflict", ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PRIVATE),
            I18nSupport.getLabel("namespace.guard.static.only"),
            I18nSupport.getLabel("namespace.guard.one.private.constructor")));
    }

    @Test
    public void webServiceTypesAreCheckedAtEachUse() {
        // Webservice fields, parameters and return types are checked each on their own, so Bad
        // gives one error as parameter and one as return type. Type names print without spaces and
        // qualified by the outer class, as Map<String,String> and W.Bad. In D, o carries
        // @Deprecated like its type Old while p does not, and the deprecation label names D.Old.
        assertThat(TestCompiler.compile(
            "global class W { global class Bad { webservice Map<String, String> m; } webservice static Bad call(Bad b) { return b; } }",
            "global class D { @Deprecated global class Old { } @Deprecated webservice Old o; webservice Old p; }")
            .getErrors(), containsErrors(
            I18nSupport.getLabel("field.does.not.support.type", ModifierTypeInfos.WEB_SERVICE, "Map<String,String>"),
            I18nSupport.getLabel("method.does.not.support.parameter.type", ModifierTypeInfos.WEB_SERVICE, "W.Bad"),
            I18nSupport.getLabel("method.does.not.support.return.type", ModifierTypeInfos.WEB_SERVICE, "W.Bad"),
            I18nSupport.getLabel("webservice.deprecate.if.type.deprecated", "D.Old")));
    }

    @Test
    public void testSetupCannotMeetSeeAllData() {
        // The conflict spans two methods of one class: the seeAllData=true test method and the
        // @testSetup method s.
        assertThat(TestCompiler.compile(
            "@isTest public class T { @isTest(seeAllData=true) static void m() { } @testSetup static void s() { } }")
            .getErrors(), containsErrors(I18nSupport.getLabel("test.setup.cannot.have.see.all.data")));
    }

    @Test
    public void modifiersAreWrittenIntoTheClass() {
        TestCompiler compiler = TestCompiler.compile("global class G { @future(callout=true) global static void m() { } }");
        // The compile must be clean before class files are verified and read.
        assertThat(compiler.getErrors(), empty());
        ClassNode node = new ClassNode();
        // verifyClassFiles returns class bytes keyed by class name; ClassReader fills the
        // tree-form ClassNode, with 0 meaning no parsing options.
        new ClassReader(compiler.verifyClassFiles().get("G")).accept(node, 0);
        // findFirst().get() throws if no method is named m, which fails the test.
        MethodNode method = node.methods.stream().filter(m -> m.name.equals("m")).findFirst().get();
        // Only the first runtime-visible annotation is read; ASM keeps its elements as one flat
        // list of alternating names and values.
        List<Object> values = method.visibleAnnotations.get(0).values;
        assertThat(strings(values, "modifiers"), hasItem("static"));
        // The future annotation's argument is recorded as the string Future.callout=true under
        // parameters.
        assertThat(strings(values, "parameters"), hasItem("Future.callout=true"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(List<Object> values, String name) {
        // Looks a name up in ASM's alternating name/value list and returns the entry after it. For
        // values [modifiers, [...], parameters, [...]] and the name parameters, indexOf gives 2
        // and the list at index 3 is returned. A name that is absent gives -1 + 1 = 0, the first
        // element name, which is a String, so the cast throws ClassCastException.
        return (List<String>) values.get(values.indexOf(name) + 1);
    }
}
