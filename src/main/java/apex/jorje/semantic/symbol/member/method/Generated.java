package apex.jorje.semantic.symbol.member.method;

/**
 * Who made a method: the user, or the compiler for one of its purposes.
 */
public enum Generated {
    /** Declared in user source. */
    USER(true, true, true, false),
    /** Declared in source of the system's own base types. */
    SYSTEM(true, true, true, false),
    /** Made to hold the statements of a trigger or anonymous block; not in the method table. */
    INTERNAL(false, true, true, true),
    /** An accessor standing in for a property. */
    INTERNAL_PROXIED(false, true, false, false),
    /** A method of a built-in type, implemented by the runtime. */
    BUILT_IN(false, false, false, false),
    /** A bridge to another method, generated for overriding and interfaces. */
    BRIDGE(false, true, false, false);

    private final boolean userDefined;
    private final boolean emitted;
    private final boolean emitAdditionalCodeLocations;
    private final boolean internal;

    Generated(boolean userDefined, boolean emitted, boolean emitAdditionalCodeLocations, boolean internal) {
        this.userDefined = userDefined;
        this.emitted = emitted;
        this.emitAdditionalCodeLocations = emitAdditionalCodeLocations;
        this.internal = internal;
    }

    public boolean isUserDefined() {
        return userDefined;
    }

    /**
     * True when the method gets bytecode of its own.
     */
    public boolean isEmitted() {
        return emitted;
    }

    /**
     * True when the method's start is recorded as a code location for debugging.
     */
    public boolean isEmitAdditionalCodeLocations() {
        return emitAdditionalCodeLocations;
    }

    public boolean isInternal() {
        return internal;
    }
}
