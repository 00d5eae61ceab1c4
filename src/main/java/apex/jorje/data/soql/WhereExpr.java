/*
 * Models a WHERE or HAVING condition as a tree of seven node kinds. Compound, NOT and nested nodes
 * hold further conditions, so a condition is read recursively down to its leaves. The leaves
 * compare a field, compare a DISTANCE call, or test a field against a sub-query. Callers branch on
 * each node by passing a MatchBlock to match, and each subclass calls the case for its own type.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Node;
import java.util.List;

/**
 * A condition of a WHERE or HAVING clause.
 */
public abstract class WhereExpr extends Node {
    /**
     * Private, so only the nested classes extend it and MatchBlock's seven cases cover every node.
     */
    private WhereExpr(Location loc) {
        super(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WhereCompoundExpr x);
        R _case(WhereNotExpr x);
        R _case(NestedWhereExpr x);
        R _case(WhereOpExpr x);
        R _case(WhereOpExprs x);
        R _case(WhereInnerExpr x);
        R _case(WhereDistanceExpr x);
    }

    /** exprs joined by AND or by OR. */
    public static final class WhereCompoundExpr extends WhereExpr {
        /**
         * One operator covers the whole list, so a condition mixing AND and OR takes nested
         * compound nodes.
         */
        public final WhereCompoundOp op;
        public final List<WhereExpr> exprs;

        public WhereCompoundExpr(Location loc, WhereCompoundOp op, List<WhereExpr> exprs) {
            super(loc);
            this.op = op;
            this.exprs = exprs;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** NOT expr */
    public static final class WhereNotExpr extends WhereExpr {
        public final WhereExpr expr;

        public WhereNotExpr(Location loc, WhereExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** (expr) */
    public static final class NestedWhereExpr extends WhereExpr {
        /**
         * Keeps the parentheses as a node of their own, so the tree records how the source grouped
         * the condition.
         */
        public final WhereExpr expr;

        public NestedWhereExpr(Location loc, WhereExpr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** field op expr, e.g. Name = 'x', Name LIKE 'a%', Id IN :ids. */
    public static final class WhereOpExpr extends WhereExpr {
        public final Field field;
        public final QueryOp op;
        /**
         * A single right-hand side; for IN it can be a bind such as :ids that stands for many
         * values.
         */
        public final QueryExpr expr;

        public WhereOpExpr(Location loc, Field field, QueryOp op, QueryExpr expr) {
            super(loc);
            this.field = field;
            this.op = op;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** field op (exprs), e.g. Name IN ('a', 'b'), Tags__c INCLUDES ('x;y'). */
    public static final class WhereOpExprs extends WhereExpr {
        public final Field field;
        public final QueryOp op;
        /**
         * The parenthesized values in the list order given, one QueryExpr each.
         */
        public final List<QueryExpr> exprs;

        public WhereOpExprs(Location loc, Field field, QueryOp op, List<QueryExpr> exprs) {
            super(loc);
            this.field = field;
            this.op = op;
            this.exprs = exprs;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** field op (inner), a semi-join: Id IN (SELECT AccountId FROM Contact). */
    public static final class WhereInnerExpr extends WhereExpr {
        public final Field field;
        /**
         * The operator, such as IN, placed between the field and the sub-query.
         */
        public final QueryOp op;
        /**
         * Uses the same Query type as a sub-query in a select list.
         */
        public final Query inner;

        public WhereInnerExpr(Location loc, Field field, QueryOp op, Query inner) {
            super(loc);
            this.field = field;
            this.op = op;
            this.inner = inner;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }

    /** DISTANCE(..) op expr */
    public static final class WhereDistanceExpr extends WhereExpr {
        /**
         * The DISTANCE call takes the place of the field on the left of the operator.
         */
        public final DistanceFunctionExpr distance;
        public final QueryOp op;
        public final QueryExpr expr;

        public WhereDistanceExpr(Location loc, DistanceFunctionExpr distance, QueryOp op, QueryExpr expr) {
            super(loc);
            this.distance = distance;
            this.op = op;
            this.expr = expr;
        }

        @Override public <R> R match(MatchBlock<R> matchBlock) { return matchBlock._case(this); }
    }
}
