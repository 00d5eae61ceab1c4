package apex.jorje.semantic.symbol.type;

/**
 * Shared type parameter placeholders of the built-in generic types.
 */
public final class ArgumentTypeInfos {
    public static final TypeInfo T = ArgumentTypeInfo.create("T");

    private ArgumentTypeInfos() {}
}
