package apex.jorje.semantic.compiler;

/**
 * Supplied by the host with a source whose earlier package versions it can provide; the compiler
 * only hands it through to the code unit details.
 */
public interface OldVersionProvider {
}
