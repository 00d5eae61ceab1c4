package apex.jorje.semantic.ast.member;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Emits the body of user code inside the execution mode of its type, optionally setting up the
 * test limits first. Built as SystemModeEmit.emitter().withType(..).withBody(..).emit(emitter).
 */
public final class SystemModeEmit implements Emit {
  private TypeInfo type;
  private Emit body;
  private boolean setupTestLimits;

  private SystemModeEmit() {
  }

  public static SystemModeEmit emitter() {
    return new SystemModeEmit();
  }

  public SystemModeEmit withType(TypeInfo type) {
    this.type = type;
    return this;
  }

  public SystemModeEmit withBody(Emit body) {
    this.body = body;
    return this;
  }

  public SystemModeEmit withSetupTestLimits(boolean setupTestLimits) {
    this.setupTestLimits = setupTestLimits;
    return this;
  }

  /**
   * The body runs as a try block whose finally leaves the mode again, so every way out of it
   * (end, return, exception) restores the caller's mode.
   */
  @Override
  public void emit(Emitter emitter) {
    if (setupTestLimits) {
      emitter.emit(Locations.NONE, SystemEmitMethods.SETUP_TEST_LIMITS);
    }
    int token = emitter.getMethodStack().peek().getLocalVariables().add();
    emitter.push(Locations.NONE, type.getBytecodeName());
    emitter.emit(Locations.NONE, SystemEmitMethods.ENTER_EXECUTION_MODE);
    emitter.emitVar(Locations.NONE, Opcodes.ASTORE, token);

    TryCatchFinallyStack stack = emitter.getTryCatchFinallyStack();
    stack.push(e -> {
      e.emitVar(Locations.NONE, Opcodes.ALOAD, token);
      e.emit(Locations.NONE, SystemEmitMethods.EXIT_EXECUTION_MODE);
    });
    stack.startTryBlock();
    body.emit(emitter);
    stack.endBlock();
    stack.pop(Emit.NOOP);
    // The jump over the handler needs an instruction to land on even when the body ends in a
    // return and nothing follows.
    emitter.emit(Locations.NONE, Opcodes.NOP);
  }
}
