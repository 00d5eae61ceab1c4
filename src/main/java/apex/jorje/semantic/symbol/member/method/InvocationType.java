package apex.jorje.semantic.symbol.member.method;

/**
 * How a method is called in bytecode.
 */
public enum InvocationType {
    STATIC,
    VIRTUAL,
    SPECIAL,
    BOOTSTRAP
}
