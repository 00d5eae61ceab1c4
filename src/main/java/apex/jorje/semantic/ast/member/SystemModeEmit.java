package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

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

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException("TODO: emit body inside the execution mode of type, after setting up"
        + " the test limits when setupTestLimits is on");
  }
}
