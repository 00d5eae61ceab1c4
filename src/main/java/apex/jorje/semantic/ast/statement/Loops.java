package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;

import java.util.function.Consumer;

/**
 * The frame every loop emits around its own code, as ForLoopStatement does: the loop context is
 * pushed with the try-stack depth and the iteration counter, and popped after the loop, resetting
 * the counter on exit.
 */
final class Loops {
    private Loops() {
    }

    static void emit(Emitter emitter, Location bodyLoc, Location loopLoc, Consumer<LoopStack.LoopContext> loopCode) {
        LoopStack loopStack = emitter.getLoopStack();
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyLoc, loopLoc);
        loop.setTryStackSize();
        loopStack.push(loop);
        loop.emitIterationCounter();

        loopCode.accept(loop);

        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;
        loop.emitZeroIterationCounter();
    }
}
