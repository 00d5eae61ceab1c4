package apex.jorje.semantic.ast.statement;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Questions about how control leaves a statement.
 */
public final class StatementUtil {
    private StatementUtil() {
    }

    /**
     * True when the statement ends in a return or throw, so no code can follow it: for a block,
     * when its last statement does (an empty block does not); for any other statement, when it is
     * returnable. A block with a return in the middle is returnable but may not end in one.
     */
    public static boolean isLastStatementReturnable(Statement statement) {
        if (statement instanceof BlockStatement) {
            List<Statement> statements = ((BlockStatement) statement).getStatements();
            return !statements.isEmpty() && isLastStatementReturnable(Iterables.getLast(statements));
        }
        return statement.isReturnable();
    }
}
