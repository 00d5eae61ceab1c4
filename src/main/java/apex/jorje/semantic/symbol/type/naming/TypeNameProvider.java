package apex.jorje.semantic.symbol.type.naming;

/**
 * The names a type goes by: the Apex name users write, the JVM internal (slashed) bytecode name,
 * and the JVM type descriptor used in method signatures.
 */
public interface TypeNameProvider {
    String getApexName();

    String getBytecodeName();

    String getTypeSignature();
}
