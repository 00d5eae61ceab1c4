/*
 * An immutable dependency that pairs a referenced TypeInfo with a source location and the
 * ReferenceInfo saying how that type was reached. Instances come only from create, which returns
 * the ExternalDependency interface type. accept dispatches to the visitor's overload for typed
 * dependencies. Equality compares types through TypeInfoEquivalence rather than through their own
 * equals, and compares location and reference info with Objects.equals.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.common.base.ObjectHash;
import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public class TypedExternalDependency implements ExternalDependency {
    private final TypeInfo type;
    private final Location loc;
    private final ReferenceInfo referenceInfo;

    private TypedExternalDependency(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        this.type = type;
        this.loc = loc;
        this.referenceInfo = referenceInfo;
    }

    /**
     * Because the return type is the interface, callers that need getTypeInfo must reach it
     * through accept or a cast.
     */
    public static ExternalDependency create(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        return new TypedExternalDependency(type, loc, referenceInfo);
    }

    public TypeInfo getTypeInfo() {
        return type;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public int hashCode() {
        return ObjectHash.hash(type, loc, referenceInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        TypedExternalDependency that = (TypedExternalDependency) o;
        return TypeInfoEquivalence.isEquivalent(type, that.type) &&
                Objects.equals(loc, that.loc) &&
                Objects.equals(referenceInfo, that.referenceInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("loc", loc)
                .add("referenceInfo", referenceInfo)
                .toString();
    }

    @Override
    public <T> T accept(ExternalDependencyVisitor<T> visitor) {
        // Overload resolution picks the typed visit method at compile time, so visitors need no
        // instanceof checks.
        return visitor.visit(this);
    }
}
