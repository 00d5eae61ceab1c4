package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import com.google.common.collect.ImmutableList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The kinds of TypeRef and helpers over them.
 */
public final class TypeRefs {
    private TypeRefs() {
    }

    /**
     * A class type for generated code, located at its first name (NONE without names).
     */
    public static TypeRef newClassTypeRef(List<Identifier> names, List<TypeRef> typeArguments) {
        return new ClassTypeRef(names.isEmpty() ? Locations.NONE : names.get(0).getLoc(), names, typeArguments);
    }

    public static boolean isArrayRef(TypeRef typeRef) {
        return typeRef instanceof ArrayTypeRef;
    }

    private static String dotted(List<Identifier> names) {
        return names.stream().map(Identifier::getValue).collect(Collectors.joining("."));
    }

    /**
     * A class, interface, enum or SObject type: a.b.C or a.b.C<typeArguments>.
     */
    public static final class ClassTypeRef extends TypeRef {
        private final List<TypeRef> typeArguments;

        public ClassTypeRef(Location loc, List<Identifier> names, List<TypeRef> typeArguments) {
            super(loc, names);
            this.typeArguments = typeArguments;
        }

        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visit(this);
        }

        @Override
        public List<TypeRef> getTypeArguments() {
            return typeArguments;
        }

        @Override
        public String toString() {
            return dotted(getNames()) + (typeArguments.isEmpty() ? ""
                    : typeArguments.stream().map(String::valueOf).collect(Collectors.joining(", ", "<", ">")));
        }
    }

    /**
     * A Java class named in trusted code: java:a.b.C.
     */
    public static final class JavaTypeRef extends TypeRef {
        public JavaTypeRef(Location loc, List<Identifier> names) {
            super(loc, names);
        }

        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visit(this);
        }

        @Override
        public List<TypeRef> getTypeArguments() {
            return ImmutableList.of();
        }

        @Override
        public String toString() {
            return "java:" + dotted(getNames());
        }
    }

    /**
     * heldType[], the same type as List<heldType>: its names are [List] and its one type argument
     * is the held type.
     */
    public static final class ArrayTypeRef extends TypeRef {
        private final TypeRef heldType;

        public ArrayTypeRef(Location loc, TypeRef heldType) {
            super(loc, ImmutableList.of(new Identifier(loc, "List")));
            this.heldType = heldType;
        }

        @Override
        public <R> R accept(Visitor<R> visitor) {
            return visitor.visit(this);
        }

        public TypeRef getHeldType() {
            return heldType;
        }

        @Override
        public List<TypeRef> getTypeArguments() {
            return ImmutableList.of(heldType);
        }

        @Override
        public String toString() {
            return heldType + "[]";
        }
    }
}
