/*
 * Syntax nodes for the branches of a switch statement: a branch on values, a branch on a type that
 * binds a variable, or the else branch. SwitchStmnt holds them in a list, and a caller tells the
 * kinds apart by passing a MatchBlock to match. The private constructor keeps these three nested
 * classes the only kinds.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * One branch of a switch statement.
 */
public abstract class WhenBlock extends Node {
    private WhenBlock(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(ValueWhen x);
        R _case(TypeWhen x);
        R _case(ElseWhen x);
    }

    /** when value, .. stmnt */
    public static final class ValueWhen extends WhenBlock {
        /**
         * The values after when, each an enum case or a literal case; stmnt holds the branch body.
         */
        public final List<WhenCase> whenCases;
        public final Stmnt stmnt;

        public ValueWhen(Location loc, List<WhenCase> whenCases, Stmnt stmnt) {
            super(loc);
            this.whenCases = whenCases;
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** when typeRef name stmnt */
    public static final class TypeWhen extends WhenBlock {
        /**
         * For when Account a, typeRef is Account and name is a, the variable that the body stmnt
         * can use.
         */
        public final TypeRef typeRef;
        public final Identifier name;
        public final Stmnt stmnt;

        public TypeWhen(Location loc, TypeRef typeRef, Identifier name, Stmnt stmnt) {
            super(loc);
            this.typeRef = typeRef;
            this.name = name;
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** when else stmnt */
    public static final class ElseWhen extends WhenBlock {
        /**
         * The body run when no other branch matches; it has no values or type of its own.
         */
        public final Stmnt stmnt;

        public ElseWhen(Location loc, Stmnt stmnt) {
            super(loc);
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
