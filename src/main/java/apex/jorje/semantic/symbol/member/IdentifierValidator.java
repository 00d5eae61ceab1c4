package apex.jorje.semantic.symbol.member;

import apex.common.base.Result;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Checks the names users give to methods and variables.
 */
public final class IdentifierValidator {
    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    private IdentifierValidator() {}

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * An error result when name is not a valid identifier of that kind in definingType.
     */
    public Result<Void> validate(TypeInfo definingType, String name, Type type, boolean isTopLevel, boolean isTrusted) {
        throw new UnsupportedOperationException("TODO: reject names that are reserved words or not valid identifiers (letters, digits, underscores, starting with a letter, no double or trailing underscore), with invalid.apex.identifier / unrecognized.symbol.not.valid.apex.identifier");
    }

    public enum Type {
        METHOD,
        VARIABLE
    }
}
