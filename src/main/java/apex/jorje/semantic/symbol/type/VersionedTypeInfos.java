/*
 * Defines exception TypeInfo constants and picks the base Exception type for a given language
 * version. Each constant is built resolved, with global virtual modifiers and a memoized parent
 * table. That table points at TypeInfos.EXCEPTION and is built only when parents are first read,
 * not while this class initializes.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.Version;

public final class VersionedTypeInfos {
    /**
     * The memoized lambda reads TypeInfos.EXCEPTION only on the first parents lookup, and the
     * result is reused after that.
     */
    public static final StandardTypeInfo ARRAY_EXCEPTION = StandardTypeInfoImpl.builder().setBytecodeName("com/salesforce/api/exception/ArrayException").setApexName("System.ArrayException").setMethods(ExceptionMethods.methodsWithConstructors()).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).setParents(Initializers.memoize((type) -> {
        return ParentTableFactory.create(TypeInfos.EXCEPTION);
    })).buildResolved();
    public static final StandardTypeInfo LIST_EXCEPTION;
    public static final StandardTypeInfo EXCEPTION_PRE_V156;

    public VersionedTypeInfos() {
    }

    public static TypeInfo getException(Version version) {
        // V156 and later get the shared TypeInfos.EXCEPTION; earlier versions get the variant
        // built below.
        return version.isGreaterThanOrEqual(Version.V156) ? TypeInfos.EXCEPTION : EXCEPTION_PRE_V156;
    }

    static {
        LIST_EXCEPTION = StandardTypeInfoImpl.builder().setBytecodeName("com/salesforce/api/exception/ListException").setApexName("System.ListException").setMethods(ExceptionMethods.methodsWithConstructors()).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).setParents(Initializers.memoize((type) -> {
            return ParentTableFactory.create(TypeInfos.EXCEPTION);
        })).buildResolved();
        // Unlike the two exceptions above, this one takes the method set without constructors.
        EXCEPTION_PRE_V156 = StandardTypeInfoImpl.builder().setBytecodeName("com/salesforce/api/exception/Exception").setApexName("Exception").setMethods(ExceptionMethods.methodsWithNoConstructors()).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).setParents(Initializers.memoize((type) -> {
            return ParentTableFactory.create(TypeInfos.EXCEPTION);
        })).buildResolved();
    }
}
