package apex.jorje.semantic.ast.expression;

import static apex.jorje.semantic.matchers.ErrorMatchers.containsErrors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.junit.Assert.assertTrue;

import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestCompiler;
import apex.jorje.services.I18nSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Operator typing and its errors, and the short-circuit code of && and ||, through the compiler.
 */
public class OperatorExpressionsTest {
    @Test
    public void operatorTypingReportsIllegalOperandsAndAcceptsWidenings() {
        TestCompiler bad = TestCompiler.compile(
            "public class B { void m() { Boolean b = 1 + true; } }",
            "public class C { void m() { if (1) {} } }");
        assertThat(bad.getErrors(), containsErrors(
            I18nSupport.getLabel("invalid.operand.types", "+", TypeInfos.INTEGER, TypeInfos.BOOLEAN),
            I18nSupport.getLabel("invalid.condition.type", TypeInfos.INTEGER)));

        TestCompiler good = TestCompiler.compile(
            "public class W { String m() { Long l = 1; Decimal d = l + 2; String s = 'a' + 1; return s + d; }\n"
                + "  Double n(Double x) { Double y = 1.5; return x * y + 0.5; } }");
        assertThat(good.getErrors(), empty());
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
        assertSkipsRight(method(node, "both"), Opcodes.IFEQ);
        assertSkipsRight(method(node, "either"), Opcodes.IFNE);
    }

    /**
     * The first conditional jump comes before the call of right() and lands after it.
     */
    private static void assertSkipsRight(MethodNode method, int jump) {
        List<AbstractInsnNode> code = Arrays.asList(method.instructions.toArray());
        int call = -1;
        JumpInsnNode first = null;
        for (AbstractInsnNode insn : code) {
            if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.startsWith("right")) {
                call = code.indexOf(insn);
            } else if (first == null && insn instanceof JumpInsnNode && insn.getOpcode() != Opcodes.GOTO) {
                first = (JumpInsnNode) insn;
            }
        }
        assertTrue(method.name, first != null && first.getOpcode() == jump
            && code.indexOf(first) < call && code.indexOf(first.label) > call);
    }

    private static MethodNode method(ClassNode node, String name) {
        return node.methods.stream().filter(m -> m.name.startsWith(name)).findFirst().get();
    }
}
