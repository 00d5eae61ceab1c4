package apex.jorje.semantic.symbol.member;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

/**
 * Checks the names users give to methods and variables: a letter followed by letters, digits and
 * underscores, with no two underscores in a row and none at the end (trusted code may use both),
 * and not a reserved word of the language, in any case.
 */
public final class IdentifierValidator {
    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    /**
     * The reserved words that the lexer does not already take as keywords.
     */
    private static final Set<String> RESERVED = ImmutableSet.of(
            "activate", "and", "any", "array", "as", "asc", "autonomous", "begin", "bigdecimal", "blob",
            "boolean", "bulk", "by", "byte", "case", "cast", "char", "collect", "commit", "const",
            "currency", "date", "datetime", "decimal", "default", "desc", "double", "end", "exception",
            "exit", "export", "float", "from", "goto", "group", "having", "hint", "import", "in", "inner",
            "integer", "into", "join", "like", "limit", "list", "long", "loop", "map", "not", "nulls",
            "number", "object", "of", "on", "or", "outer", "package", "parallel", "pragma", "retrieve",
            "rollback", "select", "set", "short", "sobject", "sort", "string", "switch",
            "synchronized", "system", "then", "time", "transaction", "trigger", "using", "void",
            "when", "where");

    private IdentifierValidator() {}

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * An error result when name is not a valid identifier: a name with a character outside
     * letters, digits and underscores is an unrecognized symbol, any other breach of the rules an
     * invalid identifier.
     */
    public Result<Void> validate(TypeInfo definingType, String name, Type type, boolean isTopLevel, boolean isTrusted) {
        if (name.isEmpty() || !name.chars().allMatch(c -> c < 128 && (Character.isLetterOrDigit(c) || c == '_'))) {
            return VoidResult.error(I18nSupport.getLabel("unrecognized.symbol.not.valid.apex.identifier", name));
        }
        boolean valid = Character.isLetter(name.charAt(0))
                && (isTrusted || (!name.contains("__") && !name.endsWith("_")))
                && !RESERVED.contains(name.toLowerCase(Locale.ROOT));
        return valid ? VoidResult.of() : VoidResult.error(I18nSupport.getLabel("invalid.apex.identifier", name));
    }

    public enum Type {
        METHOD,
        VARIABLE
    }
}
