package apex.jorje.semantic.common;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;

/**
 * Names the compiler treats specially.
 */
public final class Constants {
    /**
     * The schema namespace, put in front of an unqualified trigger target such as Account.
     */
    public static final Identifier SCHEMA = Identifiers.newIdentifier("Schema");

    private Constants() {
    }

    /**
     * Apex names ignore case, so "Super" counts as well.
     */
    public static boolean isSuper(String name) {
        return "super".equalsIgnoreCase(name);
    }

    public static boolean isThis(String name) {
        return "this".equalsIgnoreCase(name);
    }
}
