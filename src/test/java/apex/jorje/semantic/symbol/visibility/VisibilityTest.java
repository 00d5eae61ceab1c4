package apex.jorje.semantic.symbol.visibility;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;

import apex.jorje.semantic.tester.TestCompiler;

import org.junit.Test;

/**
 * Access modifiers of fields, methods and inner types as the validators of a compile check them
 * through Visibility.
 */
public class VisibilityTest {
    private static final String BASE = "public virtual class Base {\n"
        + "  private Integer secret; protected Integer shared; public Integer open;\n"
        + "  private class Hidden { }\n"
        + "  private static Integer peek() { return 1; }\n"
        + "  public class Inner { Integer m(Base b) { return b.secret + peek(); } }\n"
        + "}";

    /**
     * Private members and types are visible inside their top-level type (inner types included),
     * protected ones also from a subclass, public ones from any class of the namespace.
     */
    @Test
    public void testVisibleMembers() {
        assertThat(TestCompiler.compile(BASE,
                "public class Sub extends Base { Integer m(Base b) { return shared + b.shared + b.open; } }")
            .getErrors(), containsErrors());
    }

    @Test
    public void testHiddenMembers() {
        assertThat(TestCompiler.compile(BASE, "public class Other { Integer m(Base b) { return b.secret; } }")
            .getErrors(), containsErrors("Variable is not visible: Base.secret"));
        assertThat(TestCompiler.compile(BASE, "public class Other { Integer m(Base b) { return b.shared; } }")
            .getErrors(), containsErrors("Variable is not visible: Base.shared"));
        assertThat(TestCompiler.compile(BASE, "public class Other { Integer m() { return Base.peek(); } }")
            .getErrors(), containsErrors("Method is not visible: Integer Base.peek()"));
        assertThat(TestCompiler.compile(BASE, "public class Other { void m() { Base.Hidden h; } }")
            .getErrors(), containsErrors("Type is not visible: Base.Hidden"));
    }
}
