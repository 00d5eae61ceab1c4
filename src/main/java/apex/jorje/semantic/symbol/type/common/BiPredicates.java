/*
 * Supplies a single shared predicate over a name and a type that rejects every pair; each call
 * returns that same instance.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.function.BiPredicate;

public final class BiPredicates {
    private static final BiPredicate<String, TypeInfo> ALWAYS_FALSE = (name, type) -> false;

    private BiPredicates() {}

    public static BiPredicate<String, TypeInfo> alwaysFalse() {
        return ALWAYS_FALSE;
    }
}
