package apex.jorje.semantic.symbol.resolver;

/**
 * Resolution of dotted variable names for the symbol resolver.
 */
public final class VariableResolver {
  private VariableResolver() {
  }

  /**
   * The outcome of resolving a dotted name that starts from a type rather than from a variable.
   */
  public static final class StaticResult {
  }
}
