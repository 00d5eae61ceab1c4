package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.services.Version;

/**
 * Common base of the type name rules for one to four name parts.
 */
interface TypeNameResolveRule {
    /**
     * The highest version of referencing code that the rule applies to; by default every version.
     */
    default Version getMaxVersion() {
        return Version.MAX;
    }
}
