package apex.jorje.data;

import apex.jorje.data.ast.Expr;
import com.google.common.collect.ImmutableList;
import java.util.Optional;

/**
 * Builds syntax nodes for generated code.
 */
public final class JadtFactory {
    private JadtFactory() {
    }

    /**
     * A reference to one variable, optionally on a target expression, located at the name.
     */
    public static Expr.VariableExpr variableExpr(Optional<Expr> dottedExpr, Identifier name) {
        return new Expr.VariableExpr(name.getLoc(), dottedExpr, false, ImmutableList.of(name));
    }
}
