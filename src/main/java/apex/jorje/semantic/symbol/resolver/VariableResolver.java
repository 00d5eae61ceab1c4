package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Resolution of dotted variable names for the symbol resolver.
 */
public final class VariableResolver {
  private VariableResolver() {
  }

  /**
   * The outcome of resolving a dotted name that starts from a type rather than from a variable:
   * the type its leading names bound to (null when none did) and how many names that took.
   */
  public static final class StaticResult {
    private final TypeInfo type;
    private final int numberOfNamesBound;

    StaticResult(TypeInfo type, int numberOfNamesBound) {
      this.type = type;
      this.numberOfNamesBound = numberOfNamesBound;
    }

    public TypeInfo getType() {
      return type;
    }

    public int getNumberOfNamesBound() {
      return numberOfNamesBound;
    }
  }
}
