/*
 * Models WITH followed by an identifier, written either alone or with a parenthesized list of
 * key=value settings. A caller passes a MatchBlock to match, and each subclass calls the case for
 * its own type.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * WITH identifier, e.g. WITH SECURITY_ENFORCED, or WITH identifier(key=value, ..).
 */
public abstract class WithIdentifierClause extends Node {
    /**
     * Private, so only the two nested classes extend it.
     */
    private WithIdentifierClause(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WithIdentifier x);
        R _case(WithIdentifierTuple x);
    }

    /**
     * The bare form, e.g. WITH SECURITY_ENFORCED.
     */
    public static final class WithIdentifier extends WithIdentifierClause {
        public final Identifier identifier;

        public WithIdentifier(Location loc, Identifier identifier) {
            super(loc);
            this.identifier = identifier;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * The form with settings; each key=value becomes one WithKeyValue, kept in the list order
     * given.
     */
    public static final class WithIdentifierTuple extends WithIdentifierClause {
        public final Identifier identifier;
        public final List<WithKeyValue> keyValues;

        public WithIdentifierTuple(Location loc, Identifier identifier, List<WithKeyValue> keyValues) {
            super(loc);
            this.identifier = identifier;
            this.keyValues = keyValues;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
