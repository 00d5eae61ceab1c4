/*
 * Holds seven fixed permission flags for a restricted built-in method. The private constructor
 * sets them once, and each getter returns one flag as stored. Only DEFAULT_ALLOW_TESTING is
 * created here, with allowTesting true and the other six false.
 */
package apex.jorje.semantic.bcl.validators;

/**
 * Who may call a built-in method restricted to internal code, beside internal code itself (see
 * VisibilityUtil). The "only" flags further require tests to be running.
 */
public final class JavaSfdcOnlyAnnotation {
    /** Callable from running tests. */
    public static final JavaSfdcOnlyAnnotation DEFAULT_ALLOW_TESTING =
            new JavaSfdcOnlyAnnotation(false, false, false, false, false, true, false);

    private final boolean allowInApexFiles;
    private final boolean allowInternalSfdc;
    private final boolean allowOnlyInRealTesting;
    private final boolean allowOnlyInTesting;
    private final boolean allowPrivate;
    private final boolean allowTesting;
    private final boolean allowTrustedApplications;

    /**
     * Arguments follow the field order exactly, and swapping two adjacent booleans still compiles,
     * so check each position when adding an instance.
     */
    private JavaSfdcOnlyAnnotation(boolean allowInApexFiles, boolean allowInternalSfdc, boolean allowOnlyInRealTesting,
            boolean allowOnlyInTesting, boolean allowPrivate, boolean allowTesting, boolean allowTrustedApplications) {
        this.allowInApexFiles = allowInApexFiles;
        this.allowInternalSfdc = allowInternalSfdc;
        this.allowOnlyInRealTesting = allowOnlyInRealTesting;
        this.allowOnlyInTesting = allowOnlyInTesting;
        this.allowPrivate = allowPrivate;
        this.allowTesting = allowTesting;
        this.allowTrustedApplications = allowTrustedApplications;
    }

    public boolean isAllowInApexFiles() {
        return allowInApexFiles;
    }

    public boolean isAllowInternalSfdc() {
        return allowInternalSfdc;
    }

    /**
     * Together with isAllowOnlyInTesting, this narrows an allowance rather than granting one,
     * since the class comment ties the "only" flags to tests running.
     */
    public boolean isAllowOnlyInRealTesting() {
        return allowOnlyInRealTesting;
    }

    public boolean isAllowOnlyInTesting() {
        return allowOnlyInTesting;
    }

    public boolean isAllowPrivate() {
        return allowPrivate;
    }

    /**
     * This is the one flag that DEFAULT_ALLOW_TESTING sets to true.
     */
    public boolean isAllowTesting() {
        return allowTesting;
    }

    public boolean isAllowTrustedApplications() {
        return allowTrustedApplications;
    }
}
