/*
 * Lets a for-each loop walk a type's chain of super types, starting with the type itself. Each
 * call to iterator starts again from the stored type and moves on by reading
 * parents().superType().
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a type and then its super types, nearest first, until a type has no super type.
 */
public class SuperTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public SuperTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            // A null start type gives an empty iteration, because hasNext is false from the start.
            private TypeInfo next = type;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public TypeInfo next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                TypeInfo current = next;
                // The walk ends after the first type whose superType() returns null.
                next = current.parents().superType();
                return current;
            }
        };
    }
}
