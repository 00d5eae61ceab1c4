/*
 * Represents a parsed source as one of six unit kinds, a closed family whose private constructor
 * keeps MatchBlock's cases complete; each kind answers match by calling the case for its own type.
 * MatchBlockWithDefault lets a caller override just the kinds it cares about and send the rest to
 * one fallback. The static factories wrap an existing class, interface or enum declaration as a
 * unit of its own, taking the declaration's location, so a nested type can be handled the same way
 * as a top-level one.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * A parsed source file: one top-level type, a trigger or an anonymous block.
 */
public abstract class CompilationUnit extends Node {
    private CompilationUnit(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerDeclUnit x);
        R _case(AnonymousBlockUnit x);
        R _case(EnumDeclUnit x);
        R _case(ClassDeclUnit x);
        R _case(InterfaceDeclUnit x);
        R _case(InvalidDeclUnit x);
    }

    /**
     * A match block whose cases all fall back to _default unless overridden.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        /**
         * Receives any unit whose case is not overridden, typed as the base class; e.g. a subclass
         * that overrides only the ClassDeclUnit case sends the five other kinds here.
         */
        protected abstract R _default(CompilationUnit x);

        @Override public R _case(TriggerDeclUnit x) { return _default(x); }
        @Override public R _case(AnonymousBlockUnit x) { return _default(x); }
        @Override public R _case(EnumDeclUnit x) { return _default(x); }
        @Override public R _case(ClassDeclUnit x) { return _default(x); }
        @Override public R _case(InterfaceDeclUnit x) { return _default(x); }
        @Override public R _case(InvalidDeclUnit x) { return _default(x); }
    }

    /** trigger name on target [bulk] (usages) { members } */
    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Identifier name;
        /**
         * Kept as separate identifiers, each with its own location, rather than as one joined
         * string.
         */
        public final List<Identifier> target;
        public final boolean isBulk;
        public final List<TriggerUsage> usages;
        public final List<BlockMember> members;

        public TriggerDeclUnit(Location loc, Identifier name, List<Identifier> target, boolean isBulk,
                List<TriggerUsage> usages, List<BlockMember> members) {
            super(loc);
            this.name = name;
            this.target = target;
            this.isBulk = isBulk;
            this.usages = usages;
            this.members = members;
        }

        /**
         * Passing this with its exact static type picks this kind's overload without a cast; every
         * unit class repeats this line for its own type.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class AnonymousBlockUnit extends CompilationUnit {
        /**
         * The block's statements and other members as written; unlike the other units, it has no
         * name or declaration node of its own.
         */
        public final List<BlockMember> members;

        public AnonymousBlockUnit(Location loc, List<BlockMember> members) {
            super(loc);
            this.members = members;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class EnumDeclUnit extends CompilationUnit {
        public final EnumDecl body;

        public EnumDeclUnit(Location loc, EnumDecl body) {
            super(loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class ClassDeclUnit extends CompilationUnit {
        public final ClassDecl body;

        public ClassDeclUnit(Location loc, ClassDecl body) {
            super(loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final InterfaceDecl body;

        public InterfaceDeclUnit(Location loc, InterfaceDecl body) {
            super(loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** What the parser gives when the source holds no valid unit. */
    public static final class InvalidDeclUnit extends CompilationUnit {
        /**
         * Carries only a location, so code that reaches this case has no declaration to inspect.
         */
        public InvalidDeclUnit(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * Units for inner types, located where their declaration is.
     */
    public static CompilationUnit _ClassDeclUnit(ClassDecl body) {
        // Reuses body.loc, so the unit and the declaration it wraps report the same place in the
        // source.
        return new ClassDeclUnit(body.loc, body);
    }

    /**
     * Same as _ClassDeclUnit, for an interface declaration.
     */
    public static CompilationUnit _InterfaceDeclUnit(InterfaceDecl body) {
        return new InterfaceDeclUnit(body.loc, body);
    }

    /**
     * Same as _ClassDeclUnit, for an enum declaration.
     */
    public static CompilationUnit _EnumDeclUnit(EnumDecl body) {
        return new EnumDeclUnit(body.loc, body);
    }
}
