/*
 * Closed two-way choice for what sits inside a for loop's parentheses. It is dispatched like the
 * expression nodes: a private constructor limits the kinds to EnhancedForControl, for looping over
 * a collection, and CStyleForControl, for init; condition; update. A caller passes a MatchBlock
 * with both cases to get a typed result.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.Optional;

/**
 * The part of a for loop between the parentheses.
 */
public abstract class ForControl extends Node {
    private ForControl(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(EnhancedForControl x);
        R _case(CStyleForControl x);
    }

    /** type name : expr; init.expr is present. */
    public static final class EnhancedForControl extends ForControl {
        public final TypeRef type;
        /**
         * Reuses ForInit for the loop variable's name, with its expr holding the collection being
         * iterated.
         */
        public final ForInit init;

        public EnhancedForControl(Location loc, TypeRef type, ForInit init) {
            super(loc);
            this.type = type;
            this.init = init;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** inits; condition; control */
    public static final class CStyleForControl extends ForControl {
        /**
         * Each of the three clauses is Optional, so for (;;) is three empty values.
         */
        public final Optional<ForInits> inits;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        public CStyleForControl(Location loc, Optional<ForInits> inits, Optional<Expr> condition,
                Optional<Expr> control) {
            super(loc);
            this.inits = inits;
            this.condition = condition;
            this.control = control;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
