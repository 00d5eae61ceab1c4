/*
 * Represents a namespace made of a global part and an optional module part, with a name that joins
 * them using a double underscore. Equality and hashing compare only the lowercase form of that
 * joined name. The lowercase strings are computed on demand and cached in transient fields, which
 * are rebuilt after deserialization. The static helpers treat a null namespace as
 * Namespaces.EMPTY.
 */
package apex.jorje.semantic.compiler;

import apex.common.base.MoreStrings;
import apex.common.base.WeakStringInterner;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Objects;

public class Namespace implements Serializable {
    private static final long serialVersionUID = 3310669935514492904L;

    private final String global;
    private final String module;
    private final String name;

    /**
     * Being volatile, a value cached by one thread is visible to others; two threads racing here
     * may both compute it, but they get the same string.
     */
    private transient volatile String nameLowerCase;
    private transient volatile String bytecodeNameLower;

    Namespace(String global, String module) {
        // A null part is stored as "", and all three strings are interned so that equal values
        // share one instance.
        this.global = WeakStringInterner.get().intern(MoreObjects.firstNonNull(global, ""));
        this.module = WeakStringInterner.get().intern(MoreObjects.firstNonNull(module, ""));
        // For example, global "abc" with module "x" gives the name "abc__x", while a null or empty
        // module gives just "abc".
        this.name = WeakStringInterner.get().intern(
            Strings.isNullOrEmpty(module) ? this.global : (this.global + "__" + this.module));
    }

    public static boolean isEmptyOrNull(Namespace namespace) {
        // Apart from null, this relies on equals, so any namespace whose lowercase name matches
        // that of Namespaces.EMPTY counts as empty.
        return namespace == null || namespace.equals(Namespaces.EMPTY);
    }

    public static boolean equals(TypeInfo left, TypeInfo right) {
        // These non-null requirements are only checked when assertions are enabled.
        assert left != null && right != null && left.getNamespace() != null && right.getNamespace() != null;
        return Objects.equals(left.getNamespace(), right.getNamespace());
    }

    public static boolean equals(Namespace left, Namespace right) {
        // Null on either side is replaced by Namespaces.EMPTY, so null and EMPTY compare as equal.
        return Objects.equals(MoreObjects.firstNonNull(left, Namespaces.EMPTY),
            MoreObjects.firstNonNull(right, Namespaces.EMPTY));
    }

    public String getGlobal() {
        return global;
    }

    public boolean hasModule() {
        return !Strings.isNullOrEmpty(module);
    }

    public String getModule() {
        return module;
    }

    public String getNameLower() {
        if (nameLowerCase == null) {
            // toLowerCase without an argument uses the default locale.
            nameLowerCase = name.toLowerCase();
        }
        return nameLowerCase;
    }

    public String getBytecodeNameLower() {
        if (bytecodeNameLower == null) {
            // Global "Abc" with module "X" gives "abc/x"; with no module it gives just "abc".
            bytecodeNameLower = Strings.isNullOrEmpty(module)
                ? global.toLowerCase()
                : (global + "/" + module).toLowerCase();
        }
        return bytecodeNameLower;
    }

    @Override
    public int hashCode() {
        // This hashes the same lowercase name that equals compares, so namespaces that are equal
        // always share a hash.
        return Objects.hashCode(getNameLower());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain Namespace.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Namespace namespace = (Namespace) o;
        // Only the joined name is compared, so "ABC__X" equals "abc__x", and global "a__b" with no
        // module equals global "a" with module "b".
        return Objects.equals(getNameLower(), namespace.getNameLower());
    }

    @Override
    public final String toString() {
        return name;
    }

    public boolean equalsGlobal(Namespace other) {
        // This ignores the module and compares only the global parts, without regard to case.
        return MoreStrings.equalsIgnoreCase(global, other.global);
    }
}
