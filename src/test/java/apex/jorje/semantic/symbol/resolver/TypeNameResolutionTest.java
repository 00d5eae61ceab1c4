package apex.jorje.semantic.symbol.resolver;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.stubs.Example;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Type names as StandardSymbolResolver and its rules bind them while ApexCompiler compiles: the
 * type each field was bound to, or the error for a name that binds nothing.
 */
public class TypeNameResolutionTest {
    /** The Apex names of the types the fields of the compiled type were bound to. */
    private static List<String> fieldTypes(ApexCompiler compiler, String type, String... fields) {
        return Arrays.stream(fields)
            .map(field -> compiler.getContext().getSymbolResolver().get(type).fields().all().stream()
                .filter(info -> info.getName().equals(field)).findFirst().orElseThrow().getType().getApexName())
            .collect(Collectors.toList());
    }

    /**
     * An inner type by its simple name (its own, not another class's of the same name), by
     * Outer.Inner and inside type arguments; a sibling inner type and the outer type from inside an
     * inner one.
     */
    @Test
    public void testInnerAndOuterTypeNames() {
        TestCompiler c = TestCompiler.compile("public class Foo { public class Bar { } }",
            "public class Other {\n"
                + "  public class Bar { Baz b; }\n"
                + "  public class Baz { Other o; }\n"
                + "  Bar mine; Foo.Bar theirs; Map<String, List<Foo.Bar>> nested;\n"
                + "}");
        assertThat(c.getErrors(), empty());
        assertThat(fieldTypes(c.getCompiler(), "Other", "mine", "theirs", "nested"),
            contains("Other.Bar", "Foo.Bar", "Map<String,List<Foo.Bar>>"));
        assertThat(fieldTypes(c.getCompiler(), "Other$Bar", "b"), contains("Other.Baz"));
        assertThat(fieldTypes(c.getCompiler(), "Other$Baz", "o"), contains("Other"));
    }

    /**
     * Names qualified by the code's namespace (ns.Foo, ns.Foo.Bar) or by System, and a built-in
     * System exception.
     */
    @Test
    public void testQualifiedTypeNames() {
        ApexCompiler compiler = Example.compile(ParserEngine.Type.NAMED, "", List.of(
            SourceFile.builder().setNamespace(Namespaces.parse("ns"))
                .setBody("public class Foo { public class Bar { } }").build(),
            SourceFile.builder().setNamespace(Namespaces.parse("ns")).setBody("public class User {"
                + " ns.Foo a; ns.Foo.Bar b; System.String c; System.ListException d; Iterable<Foo> e; }").build()));
        assertThat(fieldTypes(compiler, "ns/User", "a", "b", "c", "d", "e"),
            contains("ns.Foo", "ns.Foo.Bar", "String", "System.ListException", "System.Iterable<ns.Foo>"));
    }

    @Test
    public void testUnknownTypeNames() {
        assertThat(TestCompiler.compile("public class A { public class B { } Unknown u; A.Missing m; }").getErrors(),
            containsErrors("Invalid type: Unknown", "Invalid type: A.Missing"));
    }
}
