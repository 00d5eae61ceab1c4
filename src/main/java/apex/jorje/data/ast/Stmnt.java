/*
 * Syntax nodes for Apex statements: a closed set of final nested classes, one per statement kind,
 * each holding its parts as public fields. Callers never test the kind with instanceof. Instead
 * they pass a MatchBlock to match, and each class's match calls the _case overload for its own
 * type. MatchBlockWithDefault lets a caller handle only some kinds and send the rest to one
 * _default. Statements nest through their fields, so a walker recurses by calling match again on
 * child statements.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.Node;
import java.util.List;
import java.util.Optional;

/**
 * An Apex statement. A loop or if body written as a lone ';' is an absent Optional.
 */
public abstract class Stmnt extends Node {
    /**
     * Private, so only classes nested in Stmnt can extend it, which keeps MatchBlock's cases
     * complete for every statement that can exist.
     */
    private Stmnt(Location loc) {
        super(loc);
    }

    /**
     * Each subclass answers by calling the one MatchBlock case for its own class. A new subclass
     * therefore needs a new case here and in MatchBlockWithDefault.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * One case per statement kind. A direct implementation must handle every kind, so adding a
     * kind breaks each such implementation at compile time until it is handled.
     */
    public interface MatchBlock<R> {
        R _case(BlockStmnt x);
        R _case(IfElseBlock x);
        R _case(TryCatchFinallyBlock x);
        R _case(RunAsBlock x);
        R _case(DoLoop x);
        R _case(WhileLoop x);
        R _case(ForLoop x);
        R _case(SwitchStmnt x);
        R _case(ReturnStmnt x);
        R _case(ThrowStmnt x);
        R _case(BreakStmnt x);
        R _case(ContinueStmnt x);
        R _case(VariableDeclStmnt x);
        R _case(ExpressionStmnt x);
        R _case(DmlInsertStmnt x);
        R _case(DmlUpdateStmnt x);
        R _case(DmlUpsertStmnt x);
        R _case(DmlDeleteStmnt x);
        R _case(DmlUndeleteStmnt x);
        R _case(DmlMergeStmnt x);
    }

    /**
     * A match block whose cases all fall back to _default unless overridden.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        /**
         * Receives the statement typed as Stmnt; an override that needs the concrete kind still
         * has to match on it.
         */
        protected abstract R _default(Stmnt x);

        @Override public R _case(BlockStmnt x) { return _default(x); }
        @Override public R _case(IfElseBlock x) { return _default(x); }
        @Override public R _case(TryCatchFinallyBlock x) { return _default(x); }
        @Override public R _case(RunAsBlock x) { return _default(x); }
        @Override public R _case(DoLoop x) { return _default(x); }
        @Override public R _case(WhileLoop x) { return _default(x); }
        @Override public R _case(ForLoop x) { return _default(x); }
        @Override public R _case(SwitchStmnt x) { return _default(x); }
        @Override public R _case(ReturnStmnt x) { return _default(x); }
        @Override public R _case(ThrowStmnt x) { return _default(x); }
        @Override public R _case(BreakStmnt x) { return _default(x); }
        @Override public R _case(ContinueStmnt x) { return _default(x); }
        @Override public R _case(VariableDeclStmnt x) { return _default(x); }
        @Override public R _case(ExpressionStmnt x) { return _default(x); }
        @Override public R _case(DmlInsertStmnt x) { return _default(x); }
        @Override public R _case(DmlUpdateStmnt x) { return _default(x); }
        @Override public R _case(DmlUpsertStmnt x) { return _default(x); }
        @Override public R _case(DmlDeleteStmnt x) { return _default(x); }
        @Override public R _case(DmlUndeleteStmnt x) { return _default(x); }
        @Override public R _case(DmlMergeStmnt x) { return _default(x); }
    }

    /** { stmnts } */
    public static final class BlockStmnt extends Stmnt {
        /**
         * The statements between the braces in source order; an empty block {} gives an empty
         * list.
         */
        public final List<Stmnt> stmnts;

        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            super(loc);
            this.stmnts = stmnts;
        }

        /**
         * this has the static type BlockStmnt here, so the compiler picks the BlockStmnt case;
         * each subclass repeats this line for the same reason.
         */
        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** if (..) .. else if (..) .. else .. */
    public static final class IfElseBlock extends Stmnt {
        /**
         * One entry for the if and one for each else if, each with its own condition and body.
         */
        public final List<IfBlock> ifBlocks;
        /**
         * Empty when the chain ends without a final else.
         */
        public final Optional<ElseBlock> elseBlock;

        public IfElseBlock(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            super(loc);
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** try tryBlock catch .. finally .. */
    public static final class TryCatchFinallyBlock extends Stmnt {
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        /**
         * Empty when there is no finally clause; catchBlocks then holds the catch clauses alone.
         */
        public final Optional<FinallyBlock> finallyBlock;

        public TryCatchFinallyBlock(Location loc, Stmnt tryBlock, List<CatchBlock> catchBlocks,
                Optional<FinallyBlock> finallyBlock) {
            super(loc);
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** System.runAs(inputParameters) stmnt */
    public static final class RunAsBlock extends Stmnt {
        /**
         * The argument expressions of System.runAs, kept as a list like any call's arguments.
         */
        public final List<Expr> inputParameters;
        public final Stmnt stmnt;

        public RunAsBlock(Location loc, List<Expr> inputParameters, Stmnt stmnt) {
            super(loc);
            this.inputParameters = inputParameters;
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** do stmnt while (condition); stmnt is null for an empty statement ";". */
    public static final class DoLoop extends Stmnt {
        /**
         * Unlike the body of WhileLoop and ForLoop, an empty body here is null and not an absent
         * Optional, so check for null before calling match on it.
         */
        public final Stmnt stmnt;
        public final Expr condition;

        public DoLoop(Location loc, Stmnt stmnt, Expr condition) {
            super(loc);
            this.stmnt = stmnt;
            this.condition = condition;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** while (condition) stmnt */
    public static final class WhileLoop extends Stmnt {
        public final Expr condition;
        /**
         * Empty for a body of a lone ';', so a walker must test for presence before matching on
         * it.
         */
        public final Optional<Stmnt> stmnt;

        public WhileLoop(Location loc, Expr condition, Optional<Stmnt> stmnt) {
            super(loc);
            this.condition = condition;
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** for (forControl) stmnt, either form of ForControl. */
    public static final class ForLoop extends Stmnt {
        /**
         * Holds either form of loop header, so a walker matches on it to tell them apart.
         */
        public final ForControl forControl;
        public final Optional<Stmnt> stmnt;

        public ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
            super(loc);
            this.forControl = forControl;
            this.stmnt = stmnt;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** switch on expr { whenBlocks } */
    public static final class SwitchStmnt extends Stmnt {
        public final Expr expr;
        public final List<WhenBlock> whenBlocks;

        public SwitchStmnt(Location loc, Expr expr, List<WhenBlock> whenBlocks) {
            super(loc);
            this.expr = expr;
            this.whenBlocks = whenBlocks;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** return expr; */
    public static final class ReturnStmnt extends Stmnt {
        /**
         * Empty for a bare return; with no value.
         */
        public final Optional<Expr> expr;

        public ReturnStmnt(Location loc, Optional<Expr> expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** throw expr; */
    public static final class ThrowStmnt extends Stmnt {
        public final Expr expr;

        public ThrowStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** break; */
    public static final class BreakStmnt extends Stmnt {
        /**
         * Carries nothing but its location; the same holds for ContinueStmnt.
         */
        public BreakStmnt(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** continue; */
    public static final class ContinueStmnt extends Stmnt {
        public ContinueStmnt(Location loc) {
            super(loc);
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** A local variable declaration: Integer a = 1, b; */
    public static final class VariableDeclStmnt extends Stmnt {
        /**
         * One VariableDecls can hold several names under one type, e.g. Integer a = 1, b; gives
         * two VariableDecl entries that share the type Integer.
         */
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(Location loc, VariableDecls variableDecls) {
            super(loc);
            this.variableDecls = variableDecls;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** expr; */
    public static final class ExpressionStmnt extends Stmnt {
        /**
         * Any expression used as a statement, such as a call or an assignment.
         */
        public final Expr expr;

        public ExpressionStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** insert expr; */
    public static final class DmlInsertStmnt extends Stmnt {
        public final Expr expr;

        public DmlInsertStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** update expr; */
    public static final class DmlUpdateStmnt extends Stmnt {
        public final Expr expr;

        public DmlUpdateStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** upsert expr field; the optional field names the external id, e.g. Account.Fields.MyId__c. */
    public static final class DmlUpsertStmnt extends Stmnt {
        public final Expr expr;
        /**
         * Empty when the statement names no external id field, as in upsert accounts;.
         */
        public final Optional<Expr> field;

        public DmlUpsertStmnt(Location loc, Expr expr, Optional<Expr> field) {
            super(loc);
            this.expr = expr;
            this.field = field;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** delete expr; */
    public static final class DmlDeleteStmnt extends Stmnt {
        public final Expr expr;

        public DmlDeleteStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** undelete expr; */
    public static final class DmlUndeleteStmnt extends Stmnt {
        public final Expr expr;

        public DmlUndeleteStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** merge expr1 expr2; merges the records of expr2 into the record expr1. */
    public static final class DmlMergeStmnt extends Stmnt {
        /**
         * expr1 is the record that is kept; expr2 holds the records merged into it.
         */
        public final Expr expr1;
        public final Expr expr2;

        public DmlMergeStmnt(Location loc, Expr expr1, Expr expr2) {
            super(loc);
            this.expr1 = expr1;
            this.expr2 = expr2;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /**
     * A declaration statement located where its declarations are.
     */
    public static VariableDeclStmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        // Generated code passes no location of its own; the statement takes its location from
        // variableDecls through Locations.from.
        return new VariableDeclStmnt(Locations.from(variableDecls), variableDecls);
    }
}
