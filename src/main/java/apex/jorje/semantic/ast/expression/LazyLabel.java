package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.context.Emitter;

import org.objectweb.asm.Label;

/**
 * A jump target that is created only when some code jumps to it, and placed only then.
 */
public class LazyLabel {
  private Label label;

  /**
   * The label to jump to, created on first use.
   */
  public Label get() {
    if (label == null) {
      label = new Label();
    }
    return label;
  }

  /**
   * Places the label if anything jumped to it.
   */
  public void emit(Emitter emitter) {
    if (label != null) {
      emitter.emit(label);
    }
  }
}
