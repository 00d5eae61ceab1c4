package apex.jorje.semantic.ast.context;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * The try statements (and other protected regions such as runAs) being emitted, innermost on top.
 * Each has a try block, catch blocks and an optional finally, emitted as a JSR subroutine: reached
 * by a JSR at the normal end of each block, before each return, break or continue that leaves the
 * context, and from a catch-any handler over the blocks that rethrows afterwards.
 */
public class TryCatchFinallyStack {
    private final Emitter emitter;
    private final Deque<TryCatchFinallyContext> contexts = new ArrayDeque<>();

    TryCatchFinallyStack(Emitter emitter) {
        this.emitter = emitter;
    }

    /**
     * finallyEmit is the finally body, or Emit.NOOP when there is none.
     */
    public TryCatchFinallyContext push(Emit finallyEmit) {
        TryCatchFinallyContext context = new TryCatchFinallyContext(finallyEmit);
        contexts.push(context);
        return context;
    }

    public TryCatchFinallyContext peek() {
        return contexts.peek();
    }

    /**
     * Ends the innermost context: emits the handlers that run its finally when a block ends by an
     * exception, onPop running first at each handler with the exception on the stack, and the
     * finally subroutine.
     */
    public void pop(Emit onPop) {
        TryCatchFinallyContext context = contexts.pop();
        if (context.hasFinally()) {
            // Slots for the rest of the method: a temporary one released earlier (a return's value)
            // may still be live around a JSR to this subroutine.
            MethodStack.LocalVariables locals = emitter.getMethodStack().peek().getLocalVariables();
            int exception = locals.add();
            int returnAddress = locals.add();
            Label skip = new Label();
            Label handler = new Label();
            emitter.emitJump(Locations.NONE, Opcodes.GOTO, skip);
            for (Block block : context.blocks) {
                emitter.emitCatchBlock(block.start, block.end, handler, null);
            }
            emitter.emit(handler);
            onPop.emit(emitter);
            emitter.emitVar(Locations.NONE, Opcodes.ASTORE, exception);
            emitter.emitJump(Locations.NONE, Opcodes.JSR, context.finallyLabel);
            emitter.emitVar(Locations.NONE, Opcodes.ALOAD, exception);
            emitter.emit(Locations.NONE, Opcodes.ATHROW);
            emitter.emit(context.finallyLabel);
            emitter.emitVar(Locations.NONE, Opcodes.ASTORE, returnAddress);
            context.finallyEmit.emit(emitter);
            emitter.emitVar(Locations.NONE, Opcodes.RET, returnAddress);
            emitter.emit(skip);
        }
    }

    public void startTryBlock() {
        TryCatchFinallyContext context = contexts.peek();
        context.tryBlock = context.startBlock();
        emitter.emit(context.tryBlock.start);
    }

    public void startCatchBlock() {
        emitter.emit(contexts.peek().startBlock().start);
    }

    /**
     * Marks the end of the current block; when the context has a finally, a block that completes
     * normally runs it here.
     */
    public Block endBlock() {
        TryCatchFinallyContext context = contexts.peek();
        Block block = context.current;
        emitter.emit(block.end);
        if (context.hasFinally()) {
            emitter.emitJump(Locations.NONE, Opcodes.JSR, context.finallyLabel);
        }
        return block;
    }

    /**
     * Whether any enclosing context has a finally.
     */
    public boolean hasFinally() {
        return contexts.stream().anyMatch(TryCatchFinallyContext::hasFinally);
    }

    /**
     * Runs the finally of every enclosing context, innermost first, as a return must.
     */
    public void emitFinallyJumps() {
        emitFinallyJumps(0);
    }

    /**
     * Runs the finally of the contexts entered after the stack had the given size.
     */
    void emitFinallyJumps(int size) {
        contexts.stream().limit(contexts.size() - size).filter(TryCatchFinallyContext::hasFinally)
            .forEach(context -> emitter.emitJump(Locations.NONE, Opcodes.JSR, context.finallyLabel));
    }

    int size() {
        return contexts.size();
    }

    /**
     * One protected region: its labels and blocks.
     */
    public static class TryCatchFinallyContext {
        private final Emit finallyEmit;
        private final Label exit = new Label();
        private final Label finallyLabel = new Label();
        private final Label tryStartForCatch = new Label();
        private final List<Block> blocks = new ArrayList<>();
        private Block tryBlock;
        private Block current;

        private TryCatchFinallyContext(Emit finallyEmit) {
            this.finallyEmit = finallyEmit;
        }

        private boolean hasFinally() {
            return finallyEmit != Emit.NOOP;
        }

        private Block startBlock() {
            current = new Block();
            blocks.add(current);
            return current;
        }

        /**
         * Where control continues after the whole statement; the statement emits it.
         */
        public Label getExit() {
            return exit;
        }

        /**
         * The start of the range that the catch blocks cover; the statement emits it.
         */
        public Label getTryStartForCatch() {
            return tryStartForCatch;
        }

        public Block getTryBlock() {
            return tryBlock;
        }
    }

    /**
     * A try or catch block: the labels at its start and end.
     */
    public static class Block {
        private final Label start = new Label();
        private final Label end = new Label();

        public Label getStart() {
            return start;
        }

        public Label getEnd() {
            return end;
        }
    }
}
