/*
 * Maps each expression node to an integer binding strength so a printer can decide where brackets
 * are needed, using one stateless visitor shared through INSTANCE. Node kinds without a case of
 * their own fall to the default and score as primary.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;

/**
 * Scores an expression by how tightly its operator binds, as in Java: assignment scores lowest,
 * then ?:, ??, ||, &&, |, ^, &, equality, relational and instanceof, shifts, additive,
 * multiplicative, prefix and cast, postfix, and primary expressions (names, calls, literals, new,
 * brackets, queries) highest. ExprPrinter brackets an operand that scores below its operator.
 */
public final class ExprPrecedenceComparator {
    /**
     * Sole instance; the constructor is private and the scorer holds no state, so it can be
     * shared.
     */
    public static final ExprPrecedenceComparator INSTANCE = new ExprPrecedenceComparator();

    /**
     * Values rise with binding strength, so a new level has to be slotted in order. For a + b * c
     * the addition scores 12 and its right operand 13, so no brackets; for (a + b) * c the left
     * operand scores 12, under 13, and keeps them.
     */
    private static final int ASSIGNMENT = 1;
    private static final int TERNARY = 2;
    private static final int NULL_COALESCING = 3;
    private static final int OR = 4;
    private static final int AND = 5;
    private static final int BITWISE_OR = 6;
    private static final int BITWISE_XOR = 7;
    private static final int BITWISE_AND = 8;
    private static final int EQUALITY = 9;
    private static final int RELATIONAL = 10;
    private static final int SHIFT = 11;
    private static final int ADDITIVE = 12;
    private static final int MULTIPLICATIVE = 13;
    private static final int PREFIX = 14;
    private static final int POSTFIX = 15;
    private static final int PRIMARY = 16;

    /**
     * A match block with a default: only the overridden node kinds get a score below PRIMARY, and
     * any other kind returns PRIMARY.
     */
    private static final Expr.MatchBlock<Integer> SCORER = new Expr.MatchBlockWithDefault<Integer>() {
        @Override
        protected Integer _default(Expr x) {
            return PRIMARY;
        }

        @Override
        public Integer _case(Expr.AssignmentExpr x) {
            return ASSIGNMENT;
        }

        @Override
        public Integer _case(Expr.TernaryExpr x) {
            return TERNARY;
        }

        @Override
        public Integer _case(Expr.NullCoalescingExpr x) {
            return NULL_COALESCING;
        }

        @Override
        public Integer _case(Expr.BooleanExpr x) {
            // Case labels name the operator enum's constants while the returns use this class's
            // int fields of the same name; a null op would throw NullPointerException from the
            // switch.
            switch (x.op) {
                case OR:
                    return OR;
                case AND:
                    return AND;
                case DOUBLE_EQUAL:
                case NOT_EQUAL:
                case ALT_NOT_EQUAL:
                case TRIPLE_EQUAL:
                case NOT_TRIPLE_EQUAL:
                    return EQUALITY;
                // Any other boolean operator scores as relational.
                default:
                    return RELATIONAL;
            }
        }

        @Override
        public Integer _case(Expr.InstanceOf x) {
            return RELATIONAL;
        }

        @Override
        public Integer _case(Expr.BinaryExpr x) {
            switch (x.op) {
                case BITWISE_OR:
                    return BITWISE_OR;
                case BITWISE_XOR:
                    return BITWISE_XOR;
                case BITWISE_AND:
                    return BITWISE_AND;
                case LEFT_SHIFT:
                case RIGHT_SHIFT:
                case UNSIGNED_RIGHT_SHIFT:
                    return SHIFT;
                case ADDITION:
                case SUBTRACTION:
                    return ADDITIVE;
                // Any operator not listed above scores as multiplicative.
                default:
                    return MULTIPLICATIVE;
            }
        }

        @Override
        public Integer _case(Expr.PrefixExpr x) {
            return PREFIX;
        }

        @Override
        public Integer _case(Expr.CastExpr x) {
            // A cast binds like a prefix operator and shares its score.
            return PREFIX;
        }

        @Override
        public Integer _case(Expr.PostfixExpr x) {
            return POSTFIX;
        }
    };

    private ExprPrecedenceComparator() {
    }

    /**
     * A higher score binds more tightly.
     */
    public Integer score(Expr x) {
        return x.match(SCORER);
    }
}
