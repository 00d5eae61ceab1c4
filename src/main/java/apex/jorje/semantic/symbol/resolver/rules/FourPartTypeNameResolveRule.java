/*
 * Contract for a rule that resolves a type name written as four separate parts into a TypeInfo,
 * judged from the referencing type.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

@FunctionalInterface
interface FourPartTypeNameResolveRule extends TypeNameResolveRule {
    TypeInfo lookup(
            StandardSymbolResolver symbols,
            TypeInfo referencingType,
            String first,
            String second,
            String third,
            String fourth
    );
}
