package apex.jorje.semantic.ast.expression;

/**
 * An expression whose reference may be reached through safe navigation (a?.b): a null target
 * jumps to its short-circuit label, which the expression places after its own code.
 */
public interface ShortCircuitable {
  LazyLabel getShortCircuitLabel();
}
