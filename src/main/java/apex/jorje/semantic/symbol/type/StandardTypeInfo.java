package apex.jorje.semantic.symbol.type;

/**
 * Standard Apex types.
 */
public interface StandardTypeInfo extends TypeInfo {}
