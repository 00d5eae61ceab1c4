/*
 * Callback through which DynamicFieldTable builds the field for a name, or gets null.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

interface FieldSupplier {
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name);
}
