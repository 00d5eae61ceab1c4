package apex.jorje.semantic.compiler.sfdc;

/**
 * Org permissions the compiler asks the host about through AccessEvaluator.hasPermission.
 */
public enum PlaceholderOrgPerm {
    /** Needed to use types and methods marked with @PrivateApi. */
    PRIVATE_API
}
