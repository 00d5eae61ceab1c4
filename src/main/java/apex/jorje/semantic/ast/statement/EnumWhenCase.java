package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import java.util.Locale;

/**
 * An enum constant as when value, named without its type: when WINTER. Its value is the upper-case
 * name, since constant names ignore case; its type is the switch expression's enum type.
 */
public class EnumWhenCase implements WhenCase {
    private final SwitchStatement switchStatement;
    private final Identifier name;

    EnumWhenCase(SwitchStatement switchStatement, apex.jorje.data.ast.WhenCase.EnumCase enumCase) {
        this.switchStatement = switchStatement;
        this.name = Iterables.getLast(enumCase.identifiers);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        throw new UnsupportedOperationException("TODO: mark invalid unless the switch expression's type is an enum"
                + " with a constant of this name");
    }

    @Override
    public void emit(Emitter emitter) {
        throw new UnsupportedOperationException("TODO: push the enum constant (the static field of that name of the"
                + " switch expression's type)");
    }

    @Override
    public TypeInfo getType() {
        return switchStatement.getExpressionType();
    }

    @Override
    public Object getValue() {
        return name.getValue().toUpperCase(Locale.ROOT);
    }

    @Override
    public TypeInfo getDefiningType() {
        return switchStatement.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
