package apex.jorje.semantic.symbol.resolver;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;

import apex.jorje.semantic.tester.TestCompiler;

import org.junit.Test;

/**
 * Overload resolution (StandardMethodTable, Distance) and generic type equivalence, through
 * ApexCompiler.
 */
public class OverloadResolutionTest {
    private static final String OVERLOADS = "public class A {\n"
        + "  public static Long f(Long x) { return x; }\n"
        + "  public static String f(Decimal x) { return null; }\n"
        + "  public static void g(Integer x, Long y) { }\n"
        + "  public static void g(Long x, Integer y) { }\n"
        + "  public static Integer h(List<Integer> x) { return 1; }\n"
        + "  public static String h(List<Long> x) { return null; }\n"
        + "  public static Integer k(Double x) { return 1; }\n"
        + "  public static String k(Decimal x) { return null; }\n";

    private static TestCompiler compile(String body) {
        return TestCompiler.compile(OVERLOADS + body + "\n}");
    }

    /**
     * f(1) fits f(Long) and f(Decimal); Long converts to Decimal, so f(Long) is bound and its
     * Long result assigns to a Long. k(1) fits both k(Double) and k(Decimal), Decimal narrowing to
     * Double; only the widening makes k(Double) the more specific.
     */
    @Test
    public void testMostSpecificMethodWins() {
        assertThat(compile("void m() { Long r = f(1); Long s = f(null); Integer d = k(1); String e = k(1.5); }")
            .getErrors(), empty());
    }

    @Test
    public void testAmbiguousMethods() {
        assertThat(compile("void m() { g(1, 1); }").getErrors(),
            containsErrors("Ambiguous method signature: void g(Integer, Integer)"));
    }

    /**
     * List&lt;Integer&gt; and List&lt;Long&gt; are different types: both overloads coexist, each
     * binds its own argument, and neither list assigns to the other.
     */
    @Test
    public void testGenericTypeEquivalence() {
        assertThat(compile("void m() { List<Integer> a = new List<Integer>(); List<Integer> b = a;"
                + " Integer i = h(a); String s = h(new List<Long>()); }").getErrors(),
            empty());
        assertThat(compile("void m() { List<Long> b = new List<Integer>(); }").getErrors(),
            containsErrors("Illegal assignment from List<Integer> to List<Long>"));
    }
}
