/*
 * Builds type names as strings: Apex names as Base<A,B>, bytecode names as Base$$lA$$cB$$r (the
 * notation TypeNameParser reads back), type signatures as L<name>;, and namespace-qualified names.
 * A type with no arguments, or with any placeholder argument, keeps its plain base name.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.Strings;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class TypeNameUtil {
    /**
     * Matches ArgumentTypeInfo and any subclass of it.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = type -> type instanceof ArgumentTypeInfo;
    /**
     * (?i) takes effect after '.*', so only the suffix is case-insensitive: 'MyException' and
     * 'FOOEXCEPTION' match, 'ExceptionFoo' does not.
     */
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");

    private TypeNameUtil() {
    }

    public static String createApexName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        // For example Map with arguments String and Integer becomes 'Map<String,Integer>', each
        // part taken from its apex name.
        return argumentTypes.isEmpty()
                ? type.getApexName()
                : TypeInfoUtil.containsPlaceholders(argumentTypes)
                ? type.getApexName()
                : createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, new StringJoiner(",", "<", ">"));
    }

    public static String createBytecodeName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type.getBytecodeName()
                : TypeInfoUtil.containsPlaceholders(argumentTypes)
                ? type.getBytecodeName()
                : createName(type, argumentTypes, TypeInfo.TO_BYTECODE_NAME, new StringJoiner("$$c", "$$l", "$$r"));
    }

    @SfdcCalled
    public static String createBytecodeName(String type, String... argumentTypes) {
        return createBytecodeName(type, MoreLists.asImmutableList(argumentTypes));
    }

    public static String createBytecodeName(String type, List<String> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type
                : type + LessStrings.toString(argumentTypes, new StringJoiner("$$c", "$$l", "$$r"));
    }

    private static String createName(
            TypeNameProvider type,
            List<TypeInfo> argumentTypes,
            Function<TypeNameProvider, String> function,
            StringJoiner joiner) {
        String arguments = LessStrings.toString(argumentTypes, function, joiner);
        // The base is named by the same function as the arguments, so apex and bytecode names
        // never mix in one result.
        return function.apply(type) + arguments;
    }

    /**
     * @param bytecodeName the bytecode name (com/apex1/Foo) to create the signature for.
     * @return the qualified signature for the class - L<bytecodeName>;
     */
    public static String createTypeSignature(String bytecodeName) {
        assert !Strings.isNullOrEmpty(bytecodeName) : "no bytecode name";
        // The assert runs only with assertions enabled; without them a null name yields "Lnull;".
        return "L" + bytecodeName + ";";
    }

    public static String toNamespace(Namespace namespace, String typeName) {
        // The typeName check comes before the namespace check, so an empty name is rejected even
        // with no namespace.
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return Namespace.isEmptyOrNull(namespace)
                ? typeName
                : namespace.toString() + '/' + typeName;
    }

    public static boolean isException(String name) {
        return EXCEPTION.matcher(name).matches();
    }
}
