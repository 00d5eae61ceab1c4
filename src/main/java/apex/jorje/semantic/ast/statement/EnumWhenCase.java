package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

import java.util.Locale;

import org.objectweb.asm.Opcodes;

/**
 * An enum constant as when value, named without its type: when WINTER. Its value is the upper-case
 * name, since constant names ignore case; its type is the switch expression's enum type.
 */
public class EnumWhenCase implements WhenCase {
    private final SwitchStatement switchStatement;
    private final Identifier name;
    private FieldInfo constant;

    EnumWhenCase(SwitchStatement switchStatement, apex.jorje.data.ast.WhenCase.EnumCase enumCase) {
        this.switchStatement = switchStatement;
        this.name = Iterables.getLast(enumCase.identifiers);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    /**
     * The switch expression's type must be an enum with a constant of this name, ignoring case.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = getType();
        constant = type.getUnitType() != UnitType.ENUM ? null : type.fields().all().stream()
                .filter(field -> field.getName().equalsIgnoreCase(name.getValue()))
                .findFirst()
                .orElse(null);
        if (constant == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", name.getValue()));
        }
    }

    /**
     * Pushes the constant: the static field of the enum type.
     */
    @Override
    public void emit(Emitter emitter) {
        emitter.emitField(name.getLoc(), Opcodes.GETSTATIC, constant.getDefiningType().getBytecodeName(),
                constant.getBytecodeName(), constant.getEmitType().getTypeSignature());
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
