/*
 * Represents each kind of member that a type, trigger or block body can hold as a closed family of
 * subclasses. The private constructor stops outside subclasses, so the eight cases in MatchBlock
 * and SwitchBlock cover every member. A caller either gets a value back through match or acts for
 * effect through _switch, and each subclass answers both by calling the overload for its own type.
 * Each variant wraps the one declaration or statement it stands for, and the member keeps its own
 * location apart from that inner node's.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Node;

/**
 * A member of a class, interface, trigger or anonymous block body.
 */
public abstract class BlockMember extends Node {
    private BlockMember(Location loc) {
        super(loc);
    }

    /**
     * Returns the value computed by the case for this member's runtime type.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Like match, but for work done for effect, with no value to return.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * Both dispatch interfaces list the same eight cases, so a new member kind must be added to
     * each and given both overrides in its subclass.
     */
    public interface MatchBlock<R> {
        R _case(StmntBlockMember x);
        R _case(StaticStmntBlockMember x);
        R _case(FieldMember x);
        R _case(MethodMember x);
        R _case(PropertyMember x);
        R _case(InnerClassMember x);
        R _case(InnerInterfaceMember x);
        R _case(InnerEnumMember x);
    }

    /**
     * Its cases return void, so an implementation keeps any result in its own state.
     */
    public interface SwitchBlock {
        void _case(StmntBlockMember x);
        void _case(StaticStmntBlockMember x);
        void _case(FieldMember x);
        void _case(MethodMember x);
        void _case(PropertyMember x);
        void _case(InnerClassMember x);
        void _case(InnerInterfaceMember x);
        void _case(InnerEnumMember x);
    }

    /** A statement: an initializer block { .. }, or a statement of a trigger or anonymous block. */
    public static final class StmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        public StmntBlockMember(Location loc, Stmnt stmnt) {
            super(loc);
            this.stmnt = stmnt;
        }

        /**
         * Calling _case(this) with the static type StmntBlockMember picks this variant's overload
         * at compile time; every subclass repeats these two lines for its own type.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /** static { .. } */
    public static final class StaticStmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        public StaticStmntBlockMember(Location loc, Stmnt stmnt) {
            super(loc);
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /**
     * A field declaration; its variables and their type are held in one VariableDecls node.
     */
    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        public FieldMember(Location loc, VariableDecls variableDecls) {
            super(loc);
            this.variableDecls = variableDecls;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /**
     * A method declaration, held as a MethodDecl.
     */
    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        public MethodMember(Location loc, MethodDecl methodDecl) {
            super(loc);
            this.methodDecl = methodDecl;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /**
     * A property declaration, held as a PropertyDecl.
     */
    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        public PropertyMember(Location loc, PropertyDecl propertyDecl) {
            super(loc);
            this.propertyDecl = propertyDecl;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /**
     * A nested class; body is a full ClassDecl, whose members are BlockMembers in turn, so classes
     * can nest to any depth.
     */
    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        public InnerClassMember(Location loc, ClassDecl body) {
            super(loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /**
     * The interface counterpart of InnerClassMember, holding an InterfaceDecl.
     */
    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        public InnerInterfaceMember(Location loc, InterfaceDecl body) {
            super(loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }

    /**
     * A nested enum, holding an EnumDecl.
     */
    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        public InnerEnumMember(Location loc, EnumDecl body) {
            super(loc);
            this.body = body;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
        @Override public void _switch(SwitchBlock switchBlock) { switchBlock._case(this); }
    }
}
