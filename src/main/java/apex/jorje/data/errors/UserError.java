/*
 * Pairs a lexical or syntax error with its source location as a Node and turns the pair into a
 * readable message. Handlers branch on Lexical or Syntax through match, then reach the inner error
 * and match on it in turn.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * A lexical or syntax error at a place in the source.
 */
public abstract class UserError extends Node {
    /**
     * Private, so Lexical and Syntax are the only variants.
     */
    private UserError(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(Lexical x);
        R _case(Syntax x);
    }

    public static final class Lexical extends UserError {
        public final LexicalError error;

        public Lexical(Location loc, LexicalError error) {
            super(loc);
            this.error = error;
        }

        @Override
        public String toString() {
            return "Lexical error at line " + loc.getLine() + ", column " + loc.getColumn() + ": " + error;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class Syntax extends UserError {
        public final SyntaxError error;

        public Syntax(Location loc, SyntaxError error) {
            super(loc);
            this.error = error;
        }

        @Override
        public String toString() {
            return "Syntax error at line " + loc.getLine() + ", column " + loc.getColumn() + ": " + error;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
