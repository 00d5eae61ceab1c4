/*
 * Holds slash-separated internal-name prefixes for the built-in runtime packages, in the form
 * bytecode uses. Each _NO_SLASH variant is its counterpart without the trailing slash, so BUILT_IN
 * equals BUILT_IN_NO_SLASH plus "/". The slashed forms take a simple class name appended, as
 * TimeEmitMethods does with BCL_PACKAGE.
 */
package apex.jorje.semantic.bcl;

public final class PackageNames {

    public static final String BUILT_IN = "com/salesforce/api/";
    public static final String BUILT_IN_NO_SLASH = "com/salesforce/api";
    public static final String JAVA_BINDING_PACKAGE = "com/salesforce/api/interop/";
    public static final String EXCEPTION_PACKAGE = "com/salesforce/api/exception/";
    public static final String EXCEPTION_PACKAGE_NO_SLASH = "com/salesforce/api/exception";
    public static final String BCL_PACKAGE = "com/salesforce/api/interop/apex/bcl/";
    public static final String BUILT_IN_FAST = "com/salesforce/api/fast/";
    public static final String BUILT_IN_SPI = "com/salesforce/spi/";
    public static final String BUILT_IN_ENTITY = "com/salesforce/api/entity/";

    private PackageNames() {
    }
}
