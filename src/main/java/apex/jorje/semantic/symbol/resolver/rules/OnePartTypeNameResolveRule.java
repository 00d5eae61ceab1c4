/*
 * Contract for a rule that resolves a single-part type name, as seen from the referencing type, to
 * a TypeInfo.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

@FunctionalInterface
interface OnePartTypeNameResolveRule extends TypeNameResolveRule {
    TypeInfo lookup(
            StandardSymbolResolver symbols,
            TypeInfo referencingType,
            String first
    );
}
