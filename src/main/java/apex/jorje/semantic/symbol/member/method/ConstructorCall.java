package apex.jorje.semantic.symbol.member.method;

/**
 * The constructor a constructor body starts by calling: none written, super(..) or this(..).
 */
public enum ConstructorCall {
    NONE,
    SUPER,
    THIS
}
