package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.PolymorphicTypes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

/**
 * The initialization of one field of a field declaration statement: it stores the initializer's
 * value into the field. Without one it stores nothing (the field starts null), so a property
 * without a setter can be declared; only a trigger's field, which its invoke declares on each run,
 * is set to null. The field itself is a member (Field).
 */
public class FieldDeclaration extends Statement {
    private final FieldDeclarationStatements declarations;
    private final Identifier name;
    private final Expression store;
    private final Expression assignment;

    public FieldDeclaration(FieldDeclarationStatements declarations, VariableDecl variable) {
        super(declarations);
        this.declarations = declarations;
        this.name = variable.name;
        this.assignment = variable.assignment
                .or(() -> getDefiningType().getUnitType() == UnitType.TRIGGER
                        ? Optional.of(new Expr.LiteralExpr(variable.name.getLoc(), LiteralType.NULL, null))
                        : Optional.empty())
                .map(x -> AstNodes.get().create(this, x)).orElse(Expression.NOOP);
        this.store = assignment == Expression.NOOP ? Expression.NOOP
                : AstNodes.get().createStore(this, JadtFactory.variableExpr(Optional.empty(), variable.name));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            assignment.traverse(visitor, scope);
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * The initializer must be assignable to the declared type, which the statement has resolved.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        assignment.validate(symbols, scope);
        store.validate(symbols, scope);
        if (scope.getErrors().isInvalid(assignment, store)) {
            scope.getErrors().markInvalid(this);
        } else if (assignment != Expression.NOOP
                && !PolymorphicTypes.isAssignable(getDefiningType(), assignment, declarations.getType())) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("illegal.assignment", assignment.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(name.getLoc(), true, false);
        if (assignment != Expression.NOOP) {
            assignment.emit(emitter);
            TypeConversion.emitOrCheckCast(name.getLoc(), emitter, assignment.getType(), declarations.getType());
            store.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
