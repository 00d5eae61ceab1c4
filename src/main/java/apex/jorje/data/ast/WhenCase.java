/*
 * Syntax nodes for the values in a when branch: enum constants or a literal. A caller tells the
 * two apart by passing a MatchBlock to match, and the private constructor keeps them the only
 * kinds.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * One value of a when branch.
 */
public abstract class WhenCase extends Node {
    private WhenCase(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(EnumCase x);
        R _case(LiteralCase x);
    }

    /** Enum constants. */
    public static final class EnumCase extends WhenCase {
        /**
         * The constant names as identifiers, with no type resolved at this stage.
         */
        public final List<Identifier> identifiers;

        public EnumCase(Location loc, List<Identifier> identifiers) {
            super(loc);
            this.identifiers = identifiers;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A literal, possibly negated. */
    public static final class LiteralCase extends WhenCase {
        /**
         * Held as an Expr, so a negated literal such as -1 fits as well as a plain literal.
         */
        public final Expr expr;

        public LiteralCase(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
