/*
 * Holds a dependency named by a string, with its kind and source location. Equality and hash cover
 * all three values, so a set keeps one entry per name per location. For example, two reads of the
 * same page name at one spot count once. Callers reach the kind through accept.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.common.base.ObjectHash;
import apex.jorje.data.Location;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * A dependency on something named by a plain value rather than a type, such as a page, at a
 * source location.
 */
public class UntypedExternalDependency implements ExternalDependency {
    /**
     * What the value names.
     */
    public enum DependencyType {
        /**
         * The only kind; ReferenceVisitor creates it for a variable defined on the page type.
         */
        PAGE
    }

    private final DependencyType dependencyType;
    private final String dependencyValue;
    private final Location loc;

    private UntypedExternalDependency(DependencyType dependencyType, String dependencyValue, Location loc) {
        this.dependencyType = dependencyType;
        this.dependencyValue = dependencyValue;
        this.loc = loc;
    }

    /**
     * Declared to return ExternalDependency, so callers need accept or instanceof to read the kind
     * and value.
     */
    public static ExternalDependency create(DependencyType dependencyType, String dependencyValue, Location loc) {
        return new UntypedExternalDependency(dependencyType, dependencyValue, loc);
    }

    public DependencyType getDependencyType() {
        return dependencyType;
    }

    public String getDependencyValue() {
        return dependencyValue;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public <T> T accept(ExternalDependencyVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal dependencies fall in the
        // same bucket of a hash set.
        return ObjectHash.hash(dependencyType, dependencyValue, loc);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals this one
        // and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UntypedExternalDependency that = (UntypedExternalDependency) o;
        // The enum is compared by identity; Objects.equals lets a null value or location equal
        // another null.
        return dependencyType == that.dependencyType
                && Objects.equals(dependencyValue, that.dependencyValue)
                && Objects.equals(loc, that.loc);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dependencyType", dependencyType)
                .add("dependencyValue", dependencyValue)
                .add("loc", loc)
                .toString();
    }
}
