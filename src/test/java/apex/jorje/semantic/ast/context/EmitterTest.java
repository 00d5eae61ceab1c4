/*
 * Compiles single methods into a class T and checks the order of the emitted instructions instead
 * of running them. Helpers walk ASM's linked InsnList: first scans forward from a node to an
 * opcode, call finds a method call by name, and precedes compares positions found by counting
 * predecessors. Finally blocks are checked as JSR subroutines that end in RET; subroutineCalling
 * locates the subroutine, and the catch-any block gives the try's range.
 */
package apex.jorje.semantic.ast.context;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apex.jorje.semantic.tester.TestCompiler;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

/**
 * The emit rules, read back from the class file: branches of a condition, finally subroutines and
 * the continue target of a loop.
 */
public class EmitterTest {
    @Test
    public void lessThanJumpsToElseWhenNotLess() {
        InsnList code = method("String pick(Integer a, Integer b) { if (a < b) { return 'then'; } else { return 'else'; } }",
            "pick").instructions;
        // a < b compiles to the negated compare: IF_ICMPGE jumps when a >= b, so its target must
        // lead to the else string and the fall-through to the then string.
        JumpInsnNode jump = (JumpInsnNode) first(code.getFirst(), Opcodes.IF_ICMPGE);
        assertEquals("else", firstString(jump.label));
        assertEquals("then", firstString(jump.getNext()));
    }

    @Test
    public void finallyRunsOnNormalEndReturnAndException() {
        MethodNode method = method("Integer run(Boolean b) {\n"
            + "  try { work(); if (b) { return 1; } } finally { done(); }\n"
            + "  return 0;\n"
            + "}\n"
            + "void work() {}\n"
            + "void done() {}", "run");
        LabelNode subroutine = subroutineCalling(method, "done");
        AbstractInsnNode work = call(method, "work");
        // A finally installs a catch-any entry, which has a null type; the entry covering work()
        // guards the try body.
        TryCatchBlockNode catchAny = method.tryCatchBlocks.stream()
            .filter(block -> block.type == null && covers(block, work)).findFirst().get();
        // Falling off the end of the try calls the subroutine before control reaches the handler
        // code placed after it.
        JumpInsnNode normal = (JumpInsnNode) first(catchAny.end, Opcodes.JSR);
        assertThat(normal.label, is(subroutine));
        assertTrue("the try's end runs the finally", precedes(normal, catchAny.handler));
        // The first JSR after work() belongs to the return 1 path; it must lie inside the try
        // range and run before the value is returned.
        JumpInsnNode onReturn = (JumpInsnNode) first(work, Opcodes.JSR);
        assertThat(onReturn.label, is(subroutine));
        assertTrue("a return in the try runs the finally first",
            precedes(onReturn, catchAny.end) && precedes(onReturn, first(onReturn, Opcodes.ARETURN)));
        // The handler first runs the subroutine and only then rethrows the caught exception.
        JumpInsnNode onException = (JumpInsnNode) first(catchAny.handler, Opcodes.JSR);
        assertThat(onException.label, is(subroutine));
        assertTrue("the handler rethrows after the finally", precedes(onException, first(onException, Opcodes.ATHROW)));
    }

    @Test
    public void continueJumpsToTheIncrement() {
        MethodNode method = method("void count() {\n"
            + "  for (Integer i = 0; i < 5; i++) { if (i == 2) { continue; } work(); }\n"
            + "}\n"
            + "void work() {}", "count");
        AbstractInsnNode work = call(method, "work");
        // The loop test i < 5 exits through IF_ICMPGE, and the first GOTO after it is the continue
        // taken when i == 2.
        JumpInsnNode exit = (JumpInsnNode) first(method.instructions.getFirst(), Opcodes.IF_ICMPGE);
        JumpInsnNode cont = (JumpInsnNode) first(exit.getNext(), Opcodes.GOTO);
        // The GOTO after work() is the jump back toward the loop test.
        JumpInsnNode back = (JumpInsnNode) first(work, Opcodes.GOTO);
        assertTrue("continue skips the rest of the body", precedes(cont, work) && precedes(work, cont.label));
        assertTrue("continue stays in the loop", precedes(cont.label, back) && precedes(back.label, exit));
        // The continue target must reach the increment's IADD before the back jump, so i++ still
        // runs on continue.
        assertTrue("continue runs the increment", precedes(first(cont.label, Opcodes.IADD), back));
    }

    /**
     * Wraps the members in public class T, requires an error-free compile, and returns the first
     * method called name; if none matches, get() throws.
     */
    private static MethodNode method(String members, String name) {
        TestCompiler compiler = TestCompiler.compile("public class T {\n" + members + "\n}");
        assertThat(compiler.getErrors(), empty());
        ClassNode node = new ClassNode();
        new ClassReader(compiler.verifyClassFiles().get("T")).accept(node, 0);
        return node.methods.stream().filter(m -> m.name.equals(name)).findFirst().get();
    }

    /**
     * The loop never checks for the end of the list: if the opcode is absent, getNext returns null
     * and the next getOpcode throws, which fails the test.
     */
    private static AbstractInsnNode first(AbstractInsnNode from, int opcode) {
        AbstractInsnNode insn = from;
        while (insn.getOpcode() != opcode) {
            insn = insn.getNext();
        }
        return insn;
    }

    private static String firstString(AbstractInsnNode from) {
        return (String) ((LdcInsnNode) first(from, Opcodes.LDC)).cst;
    }

    private static AbstractInsnNode call(MethodNode method, String name) {
        AbstractInsnNode insn = method.instructions.getFirst();
        while (!(insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.equals(name))) {
            insn = insn.getNext();
        }
        return insn;
    }

    /** The start of the subroutine whose body, up to its RET, calls name. */
    private static LabelNode subroutineCalling(MethodNode method, String name) {
        AbstractInsnNode done = call(method, name);
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() == Opcodes.JSR) {
                LabelNode start = ((JumpInsnNode) insn).label;
                // A JSR target counts only when the call to name falls between that label and the
                // next RET, so subroutines that don't call name are passed over.
                if (precedes(start, done) && precedes(done, first(start, Opcodes.RET))) {
                    return start;
                }
            }
        }
        throw new AssertionError("no subroutine calls " + name);
    }

    private static boolean covers(TryCatchBlockNode block, AbstractInsnNode insn) {
        return precedes(block.start, insn) && precedes(insn, block.end);
    }

    private static boolean precedes(AbstractInsnNode a, AbstractInsnNode b) {
        return indexOf(a) < indexOf(b);
    }

    /**
     * Counts links back to the head of the list, so the first instruction has index 0; each call
     * is linear, and precedes gives a meaningful answer only for nodes in the same list.
     */
    private static int indexOf(AbstractInsnNode insn) {
        int index = 0;
        for (AbstractInsnNode at = insn; at.getPrevious() != null; at = at.getPrevious()) {
            index++;
        }
        return index;
    }
}
