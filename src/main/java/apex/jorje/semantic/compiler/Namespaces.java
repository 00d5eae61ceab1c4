package apex.jorje.semantic.compiler;

/**
 * The namespaces the compiler knows by name, and parsing of namespace text.
 */
public final class Namespaces {
    /** No namespace: the org's own code. */
    public static final Namespace EMPTY = new Namespace("", "");
    public static final Namespace SYSTEM = new Namespace("System", "");
    /** First part of flow interview names: Flow.Interview.name. */
    public static final Namespace FLOW = new Namespace("Flow", "");
    /** Stands for the referencing type's own namespace in component names: Component.c.name. */
    public static final Namespace VF = new Namespace("c", "");
    /** First part of component type names: Component.ns.name. */
    public static final Namespace VF_COMPONENT = new Namespace("Component", "");
    public static final Namespace APEX_PAGES = new Namespace("ApexPages", "");

    private Namespaces() {
    }

    /**
     * Parses namespace text as written: "global" or "global__module". Null or empty text gives
     * {@link #EMPTY}.
     */
    public static Namespace parse(String namespace) {
        if (namespace == null || namespace.isEmpty()) {
            return EMPTY;
        }
        int separator = namespace.indexOf("__");
        return separator < 0
            ? new Namespace(namespace, "")
            : new Namespace(namespace.substring(0, separator), namespace.substring(separator + 2));
    }
}
