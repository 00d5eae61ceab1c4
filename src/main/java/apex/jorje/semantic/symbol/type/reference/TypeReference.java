package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A reference to a type.
 * <p>
 * Can be either a resolved or resolvable reference.  Resolvable references can be disambiguated at a time convenient
 * to the resolving class.
 */
public interface TypeReference {
    /**
     * If this object is resolvable, asks the symbol resolver to resolve it.  If it's not resolvable, returns what we know.
     * <p>
     * By-design, when used on a resolved reference, can pass null for the resolver and definingType, since it won't be
     * used.
     */
    TypeInfo resolve(SymbolResolver symbolResolver, TypeInfo definingType);

    /**
     * Returns the already-resolved type without resolving. A resolvable reference that resolve()
     * has not yet filled fails here instead of being looked up.
     */
    TypeInfo get();

    /**
     * The original typeref for this reference.  May be a synthetic TypeRef.
     */
    TypeRef getRef();
}
