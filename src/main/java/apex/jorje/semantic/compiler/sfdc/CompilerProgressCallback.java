package apex.jorje.semantic.compiler.sfdc;

/**
 * A host object handed in with the compiler input and kept by the compiler context for the host's
 * own use; the compiler itself calls nothing on it.
 */
public interface CompilerProgressCallback {
}
