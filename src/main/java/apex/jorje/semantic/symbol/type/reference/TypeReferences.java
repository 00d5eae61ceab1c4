package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Optional;

/**
 * Factory for the two TypeReference kinds. It has no instances.
 */
public class TypeReferences {

    /**
     * Never use for mapping back to source; these refs have no location or clear source text.
     */
    public static final TypeRef GENERATED_TYPE_REF = TypeRefs.newClassTypeRef(ImmutableList.of(), ImmutableList.of());

    /**
     * Shared pre-resolved references. Like every resolved reference, they report
     * GENERATED_TYPE_REF as their TypeRef.
     */
    public static final TypeReference VOID = createResolved(TypeInfos.VOID);
    public static final TypeReference SOBJECT = createResolved(TypeInfos.SOBJECT);

    private TypeReferences() {}

    public static TypeReference createResolved(TypeInfo type) {
        return new ResolvedTypeRef(type);
    }

    public static TypeReference createResolvable(
            TypeRef typeRef) {
        return new ResolvableTypeRef(typeRef);
    }


    /**
     * This is a reference to a type that is already fully resolved.  It doesn't need a TypeRef.
     */
    private static class ResolvedTypeRef implements TypeReference {

        @Override
        public String toString() {
            return type.toString();
        }

        private final TypeInfo type;

        private ResolvedTypeRef(TypeInfo type) {
            this.type = type;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbolResolver, TypeInfo definingType) {
            // Ignores both arguments, so callers may pass null for them.
            return type;
        }

        @Override
        public TypeInfo get() {
            return type;
        }

        @Override
        public TypeRef getRef() {
            return GENERATED_TYPE_REF;
        }
    }

    /**
     * A reference to a type given by a TypeRef, looked up through the symbol resolver on the first resolve() call.
     */
    private static class ResolvableTypeRef implements TypeReference {

        @Override
        public String toString() {
            // Shows the TypeRef text until resolve() has stored a type.
            return Optional.ofNullable(type).map(Object::toString).orElse(typeRef.toString());
        }

        private final TypeRef typeRef;

        /**
         * The result is cached so we only need to resolve the dependencies once, not once for every lookupTypeInfo()
         * call.
         */
        private TypeInfo type;

        private ResolvableTypeRef(TypeRef typeRef) {
            this.typeRef = typeRef;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbolResolver, TypeInfo definingType) {
            // A null result from lookupTypeInfo is not cached, so the next call looks the type up
            // again.
            if (type == null) {
                type = symbolResolver.lookupTypeInfo(definingType, typeRef);
            }
            return type;
        }

        @Override
        public TypeInfo get() {
            // Throws NullPointerException until resolve() has returned a non-null type.
            Preconditions.checkNotNull(type);
            return type;
        }

        @Override
        public TypeRef getRef() {
            return typeRef;
        }
    }
}
