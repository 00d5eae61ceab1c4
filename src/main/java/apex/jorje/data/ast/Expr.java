/*
 * Defines the closed family of Apex expression nodes as final classes nested in an abstract base
 * whose only constructor is private, so no class outside this file can add an expression kind.
 * Each subclass implements match by calling the MatchBlock overload for its own type. A caller
 * writes one MatchBlock with a _case per kind and gets a typed result back without instanceof
 * chains. MatchBlockWithDefault routes every case to _default, so a caller overrides only the
 * kinds it cares about. Nodes hold their children in public final fields and carry no other state
 * besides their location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.Node;
import apex.jorje.data.soql.Query;
import apex.jorje.data.sosl.Search;
import java.util.List;
import java.util.Optional;

/**
 * An Apex expression.
 */
public abstract class Expr extends Node {
    /**
     * Private, so only the nested classes below can extend Expr, and MatchBlock's list of cases
     * covers every Expr there can be.
     */
    private Expr(Location loc) {
        super(loc);
    }

    /**
     * Adding a subclass means adding a _case to MatchBlock too; otherwise its
     * matchBlock._case(this) finds no applicable overload and fails to compile.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * One method per node kind, 26 in all; a concrete implementation must supply each, so the
     * compiler flags any kind it forgets.
     */
    public interface MatchBlock<R> {
        R _case(AssignmentExpr x);
        R _case(TernaryExpr x);
        R _case(NullCoalescingExpr x);
        R _case(PrefixExpr x);
        R _case(BinaryExpr x);
        R _case(CastExpr x);
        R _case(InstanceOf x);
        R _case(BooleanExpr x);
        R _case(TriggerVariableExpr x);
        R _case(PackageVersionExpr x);
        R _case(PostfixExpr x);
        R _case(ArrayExpr x);
        R _case(VariableExpr x);
        R _case(MethodCallExpr x);
        R _case(JavaMethodCallExpr x);
        R _case(JavaVariableExpr x);
        R _case(SuperMethodCallExpr x);
        R _case(SuperVariableExpr x);
        R _case(ThisMethodCallExpr x);
        R _case(ThisVariableExpr x);
        R _case(ClassRefExpr x);
        R _case(LiteralExpr x);
        R _case(NewExpr x);
        R _case(NestedExpr x);
        R _case(SoqlExpr x);
        R _case(SoslExpr x);
    }

    /**
     * A match block whose cases all fall back to _default unless overridden.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        /**
         * Receives the node typed only as Expr; a caller that needs a kind's fields should
         * override that kind's _case rather than cast here.
         */
        protected abstract R _default(Expr x);

        /**
         * Every override forwards to _default, so overriding, say, only the LiteralExpr case sends
         * the other 25 kinds to the default. A _case added to MatchBlock must be added here as
         * well, or every concrete subclass of this class stops compiling.
         */
        @Override public R _case(AssignmentExpr x) { return _default(x); }
        @Override public R _case(TernaryExpr x) { return _default(x); }
        @Override public R _case(NullCoalescingExpr x) { return _default(x); }
        @Override public R _case(PrefixExpr x) { return _default(x); }
        @Override public R _case(BinaryExpr x) { return _default(x); }
        @Override public R _case(CastExpr x) { return _default(x); }
        @Override public R _case(InstanceOf x) { return _default(x); }
        @Override public R _case(BooleanExpr x) { return _default(x); }
        @Override public R _case(TriggerVariableExpr x) { return _default(x); }
        @Override public R _case(PackageVersionExpr x) { return _default(x); }
        @Override public R _case(PostfixExpr x) { return _default(x); }
        @Override public R _case(ArrayExpr x) { return _default(x); }
        @Override public R _case(VariableExpr x) { return _default(x); }
        @Override public R _case(MethodCallExpr x) { return _default(x); }
        @Override public R _case(JavaMethodCallExpr x) { return _default(x); }
        @Override public R _case(JavaVariableExpr x) { return _default(x); }
        @Override public R _case(SuperMethodCallExpr x) { return _default(x); }
        @Override public R _case(SuperVariableExpr x) { return _default(x); }
        @Override public R _case(ThisMethodCallExpr x) { return _default(x); }
        @Override public R _case(ThisVariableExpr x) { return _default(x); }
        @Override public R _case(ClassRefExpr x) { return _default(x); }
        @Override public R _case(LiteralExpr x) { return _default(x); }
        @Override public R _case(NewExpr x) { return _default(x); }
        @Override public R _case(NestedExpr x) { return _default(x); }
        @Override public R _case(SoqlExpr x) { return _default(x); }
        @Override public R _case(SoslExpr x) { return _default(x); }
    }

    /** left op right, e.g. a += 1. */
    public static final class AssignmentExpr extends Expr {
        /**
         * Typed as any Expr; nothing in this class checks that it can be assigned to.
         */
        public final Expr left;
        /**
         * Separates plain = from compound forms such as +=, which stay as one node rather than
         * being expanded.
         */
        public final AssignmentOp op;
        public final Expr right;

        public AssignmentExpr(Location loc, Expr left, AssignmentOp op, Expr right) {
            super(loc);
            this.left = left;
            this.op = op;
            this.right = right;
        }

        /**
         * The same one-line body is repeated in every subclass because the overload chosen depends
         * on the compile-time type of this, which a single method in Expr could not supply.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** condition ? trueExpr : falseExpr. */
    public static final class TernaryExpr extends Expr {
        /**
         * All three parts are plain Expr rather than Optional, so each is expected to be present.
         */
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Location loc, Expr condition, Expr trueExpr, Expr falseExpr) {
            super(loc);
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** left ?? right. */
    public static final class NullCoalescingExpr extends Expr {
        public final Expr left;
        public final Expr right;

        public NullCoalescingExpr(Location loc, Expr left, Expr right) {
            super(loc);
            this.left = left;
            this.right = right;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** op expr, e.g. -x, !b, ++i. */
    public static final class PrefixExpr extends Expr {
        /**
         * Fields follow source order: op before expr here, but expr before op in PostfixExpr.
         */
        public final PrefixOp op;
        public final Expr expr;

        public PrefixExpr(Location loc, PrefixOp op, Expr expr) {
            super(loc);
            this.op = op;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** left op right for the arithmetic, shift and bitwise operators. */
    public static final class BinaryExpr extends Expr {
        public final Expr left;
        /**
         * Comparisons and logical operators live in BooleanExpr with a BooleanOp instead, so code
         * handling every two-operand operator needs both cases.
         */
        public final BinaryOp op;
        public final Expr right;

        public BinaryExpr(Location loc, Expr left, BinaryOp op, Expr right) {
            super(loc);
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** (type) expr. */
    public static final class CastExpr extends Expr {
        /**
         * A TypeRef rather than an Expr, so an Expr MatchBlock never visits the target type.
         */
        public final TypeRef type;
        public final Expr expr;

        public CastExpr(Location loc, TypeRef type, Expr expr) {
            super(loc);
            this.type = type;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** expr instanceof type. */
    public static final class InstanceOf extends Expr {
        public final Expr expr;
        public final TypeRef type;

        public InstanceOf(Location loc, Expr expr, TypeRef type) {
            super(loc);
            this.expr = expr;
            this.type = type;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** left op right for the comparisons, && and ||. */
    public static final class BooleanExpr extends Expr {
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        public BooleanExpr(Location loc, Expr left, BooleanOp op, Expr right) {
            super(loc);
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Trigger.variable, e.g. Trigger.new. */
    public static final class TriggerVariableExpr extends Expr {
        /**
         * Only the name after Trigger is stored; the Trigger prefix is implied by the node kind.
         */
        public final Identifier variable;

        public TriggerVariableExpr(Location loc, Identifier variable) {
            super(loc);
            this.variable = variable;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** Package.Version.major.minor or Package.Version.Request. */
    public static final class PackageVersionExpr extends Expr {
        /**
         * Both the numbered form and the Request form travel in VersionRef; this node only wraps
         * it.
         */
        public final VersionRef version;

        public PackageVersionExpr(Location loc, VersionRef version) {
            super(loc);
            this.version = version;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** expr op, e.g. i++. */
    public static final class PostfixExpr extends Expr {
        public final Expr expr;
        public final PostfixOp op;

        public PostfixExpr(Location loc, Expr expr, PostfixOp op) {
            super(loc);
            this.expr = expr;
            this.op = op;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** expr[index]. */
    public static final class ArrayExpr extends Expr {
        /**
         * The node puts no limit on index beyond its being an Expr.
         */
        public final Expr expr;
        public final Expr index;

        public ArrayExpr(Location loc, Expr expr, Expr index) {
            super(loc);
            this.expr = expr;
            this.index = index;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * A dotted name a.b.c, or names after a target: dottedExpr.names, or dottedExpr?.names when isSafeNav. The last
     * name is the variable.
     */
    public static final class VariableExpr extends Expr {
        /**
         * Empty for a plain dotted name, where names holds every part; present when the names
         * follow another expression such as a call result.
         */
        public final Optional<Expr> dottedExpr;
        public final boolean isSafeNav;
        /**
         * Earlier elements qualify the last one, e.g. [acct, Name] for acct.Name.
         */
        public final List<Identifier> names;

        public VariableExpr(Location loc, Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names) {
            super(loc);
            this.dottedExpr = dottedExpr;
            this.isSafeNav = isSafeNav;
            this.names = names;
        }

        /**
         * For generated references: located at the target expression, else at the first name.
         */
        public VariableExpr(Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names) {
            // The location is worked out inside the this(...) call because a delegating
            // constructor call must come first. With a target, the node takes the target's
            // location through Locations.from. Without one, orElseGet falls back to the first
            // name, so names [acct, Name] give acct's location. When names is also empty it falls
            // back to Locations.NONE, which keeps names.get(0) from throwing. Since orElseGet is
            // lazy, names is not read at all when a target exists.
            this(dottedExpr.map(Locations::from)
                    .orElseGet(() -> names.isEmpty() ? Locations.NONE : names.get(0).getLoc()),
                    dottedExpr, isSafeNav, names);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** names(inputParameters), optionally after dottedExpr. (or dottedExpr?. when isSafeNav). */
    public static final class MethodCallExpr extends Expr {
        public final Optional<Expr> dottedExpr;
        public final boolean isSafeNav;
        /**
         * The dotted name written before the parentheses, e.g. [System, debug] for
         * System.debug(x).
         */
        public final List<Identifier> names;
        /**
         * Arguments, kept in source order.
         */
        public final List<Expr> inputParameters;

        public MethodCallExpr(Location loc, Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names,
                List<Expr> inputParameters) {
            super(loc);
            this.dottedExpr = dottedExpr;
            this.isSafeNav = isSafeNav;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** java:a.b.method(inputParameters), a Java call in trusted code. */
    public static final class JavaMethodCallExpr extends Expr {
        /**
         * The dotted Java name after java:; unlike MethodCallExpr there is no target expression or
         * ?. flag.
         */
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public JavaMethodCallExpr(Location loc, List<Identifier> names, List<Expr> inputParameters) {
            super(loc);
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** java:a.b.field, a Java field in trusted code. */
    public static final class JavaVariableExpr extends Expr {
        public final List<Identifier> names;

        public JavaVariableExpr(Location loc, List<Identifier> names) {
            super(loc);
            this.names = names;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** super(inputParameters), a constructor call. */
    public static final class SuperMethodCallExpr extends Expr {
        /**
         * Arguments to the superclass constructor; no name list is needed because the keyword
         * fixes the callee.
         */
        public final List<Expr> inputParameters;

        public SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** super. */
    public static final class SuperVariableExpr extends Expr {
        /**
         * Carries nothing but its location, like ThisVariableExpr.
         */
        public SuperVariableExpr(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** this(inputParameters), a constructor call. */
    public static final class ThisMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** this. */
    public static final class ThisVariableExpr extends Expr {
        public ThisVariableExpr(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** type.class. */
    public static final class ClassRefExpr extends Expr {
        public final TypeRef type;

        public ClassRefExpr(Location loc, TypeRef type) {
            super(loc);
            this.type = type;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A literal; LiteralType tells the value each type holds. */
    public static final class LiteralExpr extends Expr {
        public final LiteralType type;
        /**
         * Declared Object, so a reader casts it according to type; the constructor does not check
         * that the two agree.
         */
        public final Object literal;

        public LiteralExpr(Location loc, LiteralType type, Object literal) {
            super(loc);
            this.type = type;
            this.literal = literal;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** new creator. */
    public static final class NewExpr extends Expr {
        /**
         * The form of creation is chosen by the NewObject subclass; match on creator to tell the
         * list, set, map, SObject and plain constructor forms apart.
         */
        public final NewObject creator;

        public NewExpr(Location loc, NewObject creator) {
            super(loc);
            this.creator = creator;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** (expr). */
    public static final class NestedExpr extends Expr {
        /**
         * Parentheses get their own node rather than being dropped, so the tree keeps the source
         * grouping and its location.
         */
        public final Expr expr;

        public NestedExpr(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** [SELECT ...]. */
    public static final class SoqlExpr extends Expr {
        /**
         * Holds the parsed query rather than its text; the brackets are implied by the node kind.
         */
        public final Query query;

        public SoqlExpr(Location loc, Query query) {
            super(loc);
            this.query = query;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** [FIND ...]. */
    public static final class SoslExpr extends Expr {
        /**
         * Holds the parsed search, likewise without its brackets.
         */
        public final Search search;

        public SoslExpr(Location loc, Search search) {
            super(loc);
            this.search = search;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
