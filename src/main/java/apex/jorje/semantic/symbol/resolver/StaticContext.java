package apex.jorje.semantic.symbol.resolver;

/**
 * Whether the code being resolved is in a static context (a static method or initializer).
 * SymbolScope sets it when it enters a method and clears it when it leaves.
 */
public class StaticContext {
  private boolean isStatic;

  public boolean get() {
    return isStatic;
  }

  public void set(boolean isStatic) {
    this.isStatic = isStatic;
  }

  public void clear() {
    isStatic = false;
  }
}
