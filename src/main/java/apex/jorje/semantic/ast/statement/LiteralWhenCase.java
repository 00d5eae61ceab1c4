/*
 * Represents a literal when value. The constructor builds an expression node, used for checking
 * and emitting, and separately computes a constant value by matching the parsed form. Validation
 * and emission pass straight to the expression, and the type is the expression's type.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.math.BigDecimal;

/**
 * A literal when value, possibly negated: when 1, -2, 'a', null. Its value is the literal's, for
 * telling duplicates apart.
 */
public class LiteralWhenCase implements WhenCase {
    /**
     * Reads a constant from the parsed expression. A literal gives its stored value. A prefix
     * expression recurses into its operand and negates only for NEGATIVE. Anything else gives
     * null. For example, -5 gives the Integer -5, and -(-5) gives 5.
     */
    private static final Expr.MatchBlock<Object> VALUE = new Expr.MatchBlockWithDefault<Object>() {
        @Override
        protected Object _default(Expr x) {
            return null;
        }

        @Override
        public Object _case(Expr.LiteralExpr x) {
            return x.literal;
        }

        @Override
        public Object _case(Expr.PrefixExpr x) {
            return x.op == PrefixOp.NEGATIVE ? negate(x.expr.match(this)) : x.expr.match(this);
        }
    };

    private final SwitchStatement switchStatement;
    private final Expression expression;
    private final Object value;

    LiteralWhenCase(SwitchStatement switchStatement, apex.jorje.data.ast.WhenCase.LiteralCase literalCase) {
        this.switchStatement = switchStatement;
        this.expression = AstNodes.get().create(switchStatement, literalCase.expr);
        this.value = literalCase.expr.match(VALUE);
    }

    /**
     * Negates the four numeric box types and returns any other value unchanged, such as a String
     * or null. Under Java arithmetic, negating Integer.MIN_VALUE or Long.MIN_VALUE yields the same
     * value again.
     */
    private static Object negate(Object value) {
        if (value instanceof Integer) {
            return -(Integer) value;
        } else if (value instanceof Long) {
            return -(Long) value;
        } else if (value instanceof Double) {
            return -(Double) value;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).negate();
        }
        return value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        }
    }

    /**
     * Pushes the value.
     */
    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public TypeInfo getType() {
        return expression.getType();
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public TypeInfo getDefiningType() {
        return switchStatement.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return expression.getLoc();
    }
}
