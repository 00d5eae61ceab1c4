/*
 * Models one USING entry as either a SCOPE name or a name = value pair. A caller tells them apart
 * by passing a MatchBlock to match, and each subclass calls the case for its own type.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * One entry of a USING clause.
 */
public abstract class UsingExpr extends Node {
    /**
     * Private, so only the two nested classes extend it and MatchBlock covers every kind.
     */
    private UsingExpr(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(UsingScope x);
        R _case(UsingEquals x);
    }

    /** SCOPE scope, e.g. SCOPE mine. */
    public static final class UsingScope extends UsingExpr {
        public final Identifier scope;

        public UsingScope(Location loc, Identifier scope) {
            super(loc);
            this.scope = scope;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** name = value, e.g. ListView = Recent. */
    public static final class UsingEquals extends UsingExpr {
        public final Identifier name;
        /**
         * Both sides are identifiers, so the value is held as a name, not as a quoted string.
         */
        public final Identifier value;

        public UsingEquals(Location loc, Identifier name, Identifier value) {
            super(loc);
            this.name = name;
            this.value = value;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
