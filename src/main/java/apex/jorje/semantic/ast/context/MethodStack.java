package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * The methods being emitted, innermost on top.
 */
public class MethodStack {
    private final Deque<MethodContext> contexts = new ArrayDeque<>();

    public void push(MethodContext context) {
        contexts.push(context);
    }

    public void pop() {
        contexts.pop();
    }

    public MethodContext peek() {
        return contexts.peek();
    }

    /**
     * One method being emitted: where its code goes, its local slots and the JSRs emitted so far.
     */
    public static class MethodContext {
        private final MethodInfo methodInfo;
        private final GeneratorAdapter generatorAdapter;
        private final LocalVariables localVariables;
        private int jsrCount;
        /** The source line of the last line number entry, 0 before the first. */
        int line;

        public MethodContext(MethodInfo methodInfo, GeneratorAdapter generatorAdapter) {
            this.methodInfo = methodInfo;
            this.generatorAdapter = generatorAdapter;
            this.localVariables = new LocalVariables(methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ? 0 : 1);
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }

        GeneratorAdapter getGeneratorAdapter() {
            return generatorAdapter;
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }

        public int getJsrCount() {
            return jsrCount;
        }

        void incrementJsrCount() {
            jsrCount++;
        }
    }

    /**
     * Hands out local variable slots after 'this'. add gives a slot for the rest of the method;
     * get gives a temporary slot, reusing one released by clear when there is one.
     */
    public static class LocalVariables {
        private final BitSet released = new BitSet();
        private int next;

        LocalVariables(int first) {
            this.next = first;
        }

        public int add() {
            return next++;
        }

        public int get() {
            int slot = released.nextSetBit(0);
            if (slot < 0) {
                return add();
            }
            released.clear(slot);
            return slot;
        }

        public void clear(int slot) {
            released.set(slot);
        }
    }
}
