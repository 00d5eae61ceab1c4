package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.ArrayDeque;
import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * The loops being emitted, innermost on top.
 */
public class LoopStack {
    private final Deque<LoopContext> loops = new ArrayDeque<>();

    public void push(LoopContext loop) {
        loops.push(loop);
    }

    public LoopContext pop() {
        return loops.pop();
    }

    public boolean isEmpty() {
        return loops.isEmpty();
    }

    /**
     * Runs the finally blocks entered inside the innermost loop, then jumps to its continue label.
     */
    public void emitContinue(Location loc) {
        emitJump(loc, loops.peek().continueLabel);
    }

    /**
     * Runs the finally blocks entered inside the innermost loop, then leaves it.
     */
    public void emitBreak(Location loc) {
        emitJump(loc, loops.peek().breakLabel);
    }

    private void emitJump(Location loc, Label label) {
        LoopContext loop = loops.peek();
        loop.emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        loop.emitter.emitJump(loc, Opcodes.GOTO, label);
    }

    /**
     * One loop being emitted: its continue and break labels, the try/finally depth outside it and
     * its iteration counter, an int local counting the runs of the body since the loop was entered.
     */
    public static class LoopContext {
        private final Emitter emitter;
        private final Location bodyLoc;
        private final Location loopLoc;
        private final Label continueLabel = new Label();
        private final Label breakLabel = new Label();
        private int tryStackSize;
        private int counter;

        public LoopContext(Emitter emitter, Location bodyLoc, Location loopLoc) {
            this.emitter = emitter;
            this.bodyLoc = bodyLoc;
            this.loopLoc = loopLoc;
        }

        /**
         * Records how many try/finally contexts enclose the loop; call it before the loop's body.
         */
        public void setTryStackSize() {
            tryStackSize = emitter.getTryCatchFinallyStack().size();
        }

        public void emitContinueLabel() {
            emitter.emit(continueLabel);
        }

        /**
         * Gives the loop an int local for its iteration counter, set to zero before the loop.
         */
        public void emitIterationCounter() {
            counter = emitter.getMethodStack().peek().getLocalVariables().add();
            setCounterToZero(loopLoc);
        }

        /**
         * Counts one run of the body; emitted where each iteration starts.
         */
        public void emitIterationCounterIncrement() {
            emitter.emitIinc(bodyLoc, counter, 1);
        }

        /**
         * Emitted after the loop's exit: the target of break, then the counter reset.
         */
        public void emitZeroIterationCounter() {
            emitter.emit(breakLabel);
            setCounterToZero(Locations.NONE);
        }

        private void setCounterToZero(Location loc) {
            emitter.emit(loc, Opcodes.ICONST_0);
            emitter.emitVar(loc, Opcodes.ISTORE, counter);
        }
    }
}
