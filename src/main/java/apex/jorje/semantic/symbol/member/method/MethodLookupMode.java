package apex.jorje.semantic.symbol.member.method;

/**
 * Which methods a lookup considers.
 */
public enum MethodLookupMode {
    STATICS,
    INSTANCE,
    CONSTRUCTORS
}
