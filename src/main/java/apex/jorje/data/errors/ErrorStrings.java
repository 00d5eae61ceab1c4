/*
 * Builds a readable string for an error object by reflection, from the class's simple name and
 * each public field as name=value, e.g. Foo[a=1, b=x].
 */
package apex.jorje.data.errors;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Readable forms of the error variants, from their public fields.
 */
final class ErrorStrings {
    private ErrorStrings() {
    }

    static String describe(Object error) {
        // getFields returns public fields only, inherited ones included; a class without any gives
        // Name[]. Each value goes through string concatenation, so a null field prints as null.
        return Arrays.stream(error.getClass().getFields())
                .map(field -> field.getName() + "=" + value(field, error))
                .collect(Collectors.joining(", ", error.getClass().getSimpleName() + "[", "]"));
    }

    private static Object value(Field field, Object error) {
        try {
            return field.get(error);
        } catch (IllegalAccessException e) {
            // getFields only returns public fields, so access is expected to succeed. The wrap
            // keeps describe free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
