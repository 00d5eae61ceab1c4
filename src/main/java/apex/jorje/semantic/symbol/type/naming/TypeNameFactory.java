package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

/**
 * Builds qualified Apex names (dot separated) and bytecode names (slash and '$' separated) for
 * types.
 */
public class TypeNameFactory {
    public static final String TRIGGER_NAMESPACE = "__sfdc_trigger";
    @SfdcCalled
    public static final String TRIGGER_PREFIX = TRIGGER_NAMESPACE + "/";
    public static final String ANONYMOUS_BLOCK_NAME = "anon";

    private TypeNameFactory() {
    }

    /**
     * @return the qualified interface name - Namespace.EnclosingType.TypeName
     */
    public static String createApexName(
            Namespace namespace,
            TypeInfo enclosingType,
            UnitType unitType,
            String name) {
        // anonymous can't be addressed and cannot have inner types
        if (unitType == UnitType.ANONYMOUS) {
            assert (enclosingType == null) : "anonymous cannot be an inner type";
            return ANONYMOUS_BLOCK_NAME;
        }

        // Example: namespace global "ns", module "mod", name "Foo" gives "ns.mod.Foo". With no
        // namespace the result is just "Foo".
        StringBuilder builder = new StringBuilder();
        // include top level type
        if (enclosingType != null &&
            enclosingType.getUnitType() != UnitType.ANONYMOUS) {
            assert Namespace.equals(namespace, enclosingType.getNamespace()) :
                    "inner type must match top level type's namespace";
            // In this branch the namespace is not appended separately.
            builder.append(enclosingType.getApexName()).append('.');
        } else {
            // include namespace
            if (!Namespace.isEmptyOrNull(namespace)) {

                builder.append(namespace.getGlobal()).append('.');
                if (namespace.hasModule()) {
                    builder.append(namespace.getModule()).append('.');
                }
            }
        }

        // name
        return builder.append(name).toString();
    }

    /**
     * @return the qualified interface name - <namespace>/EnclosingType$TypeName
     */
    public static String createBytecodeName(
            Namespace namespace,
            TypeInfo enclosingType,
            UnitType unitType,
            String name) {

        // anonymous can't be addressed and cannot have inner types
        if (unitType == UnitType.ANONYMOUS) {
            assert (enclosingType == null) : "anonymous cannot be an inner type";
            return ANONYMOUS_BLOCK_NAME;
        }

        StringBuilder builder = new StringBuilder();
        // trigger classes have the special trigger namespace
        if (unitType == UnitType.TRIGGER) {
            assert (enclosingType == null) : "trigger cannot be an inner type";
            builder.append(TRIGGER_PREFIX);
        }

        // include top level type
        if (enclosingType != null) {
            assert Namespace.equals(namespace, enclosingType.getNamespace()) :
                    "inner type must match top level type's namespace";
            builder.append(enclosingType.getBytecodeName()).append("$");
            // include namespace
        } else if (!Namespace.isEmptyOrNull(namespace)) {
            // Only flow modules have their dots turned into slashes: global "g", module "a.b",
            // name "X" gives "g/a/b/X". Other modules keep their dots.
            if (Namespaces.FLOW.equalsGlobal(namespace) && namespace.hasModule()) {
                // replace '.' with '/' inside module name for builtin flow types
                builder.append(namespace.getGlobal()).append('/').append(namespace.getModule().replace('.', '/')).append('/');
            } else {
                builder.append(namespace.getGlobal()).append('/');
                if (namespace.hasModule()) {
                    builder.append(namespace.getModule()).append('/');
                }
            }
        }

        // name
        return builder.append(name).toString();
    }

    /**
     * Given that the compiler package "apex.jorje" is different than the bytecode package "apex/jorje" this is the method
     * used to transform one into the other.
     *
     * @return the bytecode name
     */
    public static String toBytecodeName(Class<?> clazz) {
        // Example: "apex.jorje.Foo" becomes "apex/jorje/Foo". A nested class keeps the '$' that
        // Class.getName already contains.
        return clazz.getName().replace('.', '/');
    }

    /**
     * @return whether the list of names is fully qualified
     */
    public static boolean isFullyQualified(
            int numOfProvidedNames,
            TypeInfo referencingType,
            TypeInfo referredType) {
        // The minimum number of dotted names needed: one for the type itself, one more for an
        // inner type, and one more for a namespace that differs from the referencing type's and is
        // not System. Example: an inner type in another namespace needs 3.
        int size = 1;

        // if it's an inner type
        if (TypeInfoUtil.isInnerType(referredType)) {
            size++;
        }

        // the type has a namespace and it is not the same as the type we're
        // referencing from and we're not a system type
        if (!Namespace.isEmptyOrNull(referredType.getNamespace()) &&
                !Namespace.equals(referencingType, referredType) &&
                !Namespace.equals(Namespaces.SYSTEM, referredType.getNamespace())) {
            size++;
        }

        // Providing more names than the minimum also counts as fully qualified.
        return size <= numOfProvidedNames;
    }

}
