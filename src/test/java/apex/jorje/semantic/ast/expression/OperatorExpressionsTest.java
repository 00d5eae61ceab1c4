/*
 * Compiles Apex sources and checks operators in two ways: errors for bad operand or condition
 * types, matched against labels, and the shape of the emitted bytecode read back through ASM. The
 * bytecode checks count calls by name, list CHECKCAST targets, or find where the first conditional
 * jump lands relative to the call of right(). The method and calls helpers match names by prefix,
 * so a method's name need only start with the given text.
 */
package apex.jorje.semantic.ast.expression;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertTrue;

import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

/**
 * Operator typing and its errors, and the short-circuit code of && and ||, through the compiler.
 */
public class OperatorExpressionsTest {
    @Test
    public void operatorTypingReportsIllegalOperandsAndAcceptsWidenings() {
        TestCompiler bad = TestCompiler.compile(
            "public class B { void m() { Boolean b = 1 + true; } }",
            "public class C { void m() { if (1) {} } }");
        // Adding an Integer to a Boolean and using an Integer as a condition each give one error,
        // naming the operator and the types.
        assertThat(bad.getErrors(), containsErrors(
            I18nSupport.getLabel("invalid.operand.types", "+", TypeInfos.INTEGER, TypeInfos.BOOLEAN),
            I18nSupport.getLabel("invalid.condition.type", TypeInfos.INTEGER)));

        TestCompiler good = TestCompiler.compile(
            "public class W { String m() { Long l = 1; Decimal d = l + 2; String s = 'a' + 1; return s + d; }\n"
                + "  Double n(Double x) { Double y = 1.5; return x * y + 0.5; } }");
        assertThat(good.getErrors(), empty());
        // The result is ignored: the widening from Long and Double and the String concatenation
        // must also yield class files that pass verification.
        good.verifyClassFiles();
    }

    @Test
    public void shortCircuitSkipsTheRightOperand() {
        byte[] bytes = TestCompiler.compile(
            "public class S {\n"
                + "  Boolean right() { return true; }\n"
                + "  Boolean both(Boolean a) { return a && right(); }\n"
                + "  Boolean either(Boolean a) { return a || right(); }\n"
                + "}").verifyClassFiles().get("S");
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        // && must jump past right() when a is false (IFEQ), and || when a is true (IFNE).
        assertSkipsRight(method(node, "both"), Opcodes.IFEQ);
        assertSkipsRight(method(node, "either"), Opcodes.IFNE);
    }

    @Test
    public void compoundAndIncrementEvaluateTheTargetOnce() {
        byte[] bytes = TestCompiler.compile(
            "public class T {\n"
                + "  Integer count = 0;\n"
                + "  T make() { return this; }\n"
                + "  Integer next() { return 0; }\n"
                + "  Integer field() { make().count += 1; return make().count++; }\n"
                + "  void element(List<Integer> xs) { xs[next()] += 5; --xs[next()]; }\n"
                + "}").verifyClassFiles().get("T");
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        // make() is called twice in all, once per statement, so the compound assignment and the
        // post-increment each read and write count through a single evaluation of the target.
        assertThat(calls(method(node, "field"), "make"), is(2L));
        // Likewise next() runs once per statement, so each index is computed once for both the
        // read and the write of the element.
        assertThat(calls(method(node, "element"), "next"), is(2L));
    }

    @Test
    public void castsAndInstanceOfReachInterfacesThroughNonFinalClasses() {
        byte[] bytes = TestCompiler.compile(
            "public interface F { Integer up(); }",
            "public interface G {}",
            "public virtual class A {}",
            "public class B extends A implements F { public Integer up() { return 1; } }",
            "public class C { Integer m(A a, F f) { A back = (A) f; G g = (G) f;\n"
                + "  return a instanceof F ? ((F) a).up() : 0; } }").verifyClassFiles().get("C");
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        // Casts from interface F to class A and to interface G, and from A to F, each emit a
        // CHECKCAST to their target, since A is not final.
        assertThat(StreamSupport.stream(method(node, "m").instructions.spliterator(), false)
            .filter(insn -> insn.getOpcode() == Opcodes.CHECKCAST)
            .map(insn -> ((TypeInsnNode) insn).desc)
            .collect(Collectors.toList()), hasItems("A", "G", "F"));

        TestCompiler bad = TestCompiler.compile(
            "public interface F {}",
            "public class R {}",
            "public class C { void m(R r, F f) { F x = (F) r; Boolean b = f instanceof R; } }");
        // R neither is nor extends anything that implements F, so casting R to F is an illegal
        // conversion and testing an F against R gives incompatible types.
        assertThat(bad.getErrors(), containsErrors(
            I18nSupport.getLabel("illegal.conversion", "R", "F"),
            I18nSupport.getLabel("incompatible.types", "F", "R")));
    }

    private static long calls(MethodNode method, String name) {
        // Counts every call whose name starts with name, in any owner.
        return StreamSupport.stream(method.instructions.spliterator(), false)
            .filter(insn -> insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.startsWith(name))
            .count();
    }

    /**
     * The first conditional jump comes before the call of right() and lands after it.
     */
    private static void assertSkipsRight(MethodNode method, int jump) {
        List<AbstractInsnNode> code = Arrays.asList(method.instructions.toArray());
        // call ends as the index of the last right() call, or -1 if there is none; first is the
        // first conditional jump, with GOTOs skipped.
        int call = -1;
        JumpInsnNode first = null;
        for (AbstractInsnNode insn : code) {
            if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.startsWith("right")) {
                call = code.indexOf(insn);
            } else if (first == null && insn instanceof JumpInsnNode && insn.getOpcode() != Opcodes.GOTO) {
                first = (JumpInsnNode) insn;
            }
        }
        // The jump must use the expected opcode, come before the call, and target a label after
        // it, which shows that the right operand is skipped.
        assertTrue(method.name, first != null && first.getOpcode() == jump
            && code.indexOf(first) < call && code.indexOf(first.label) > call);
    }

    private static MethodNode method(ClassNode node, String name) {
        // Takes the first method in class order whose name starts with name; with no match, get()
        // throws.
        return node.methods.stream().filter(m -> m.name.startsWith(name)).findFirst().get();
    }
}
