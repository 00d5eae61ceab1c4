/*
 * Handles one when Type name arm of a switch on SObject. Validation resolves the type and declares
 * a local variable of that type inside a scope pushed for this block, then validates the body.
 * Emission loads the stored switch value, tests it with an instanceof call, and on a match stores
 * it into the variable and runs the body. A body that can complete normally then jumps to the
 * switch's exit; otherwise the stacked copy is popped at the false label.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Label;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.POP;

public class TypeWhenBlock implements WhenBlock {

    private final TypeRef typeRef;
    private final Identifier name;
    private final Statement statement;
    private final Location loc;
    private final LocalVariableScope locals;
    private final SwitchStatement switchStatement;

    /**
     * Both are set only by a successful validate, and emit depends on them, so emit must not run
     * for a block whose type failed to resolve.
     */
    private TypeInfo type;
    private LocalInfo variable;

    TypeWhenBlock(SwitchStatement switchStatement, apex.jorje.data.ast.WhenBlock.TypeWhen typeWhen) {
        this.switchStatement = switchStatement;
        this.typeRef = typeWhen.typeRef;
        this.name = typeWhen.name;
        this.statement = AstNodes.get().create(switchStatement, typeWhen.stmnt);
        this.loc = Locations.from(name);
        this.locals = new LocalVariableScope();
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Pushing this block makes the new variable visible only inside it; the finally ensures
        // the pop even on the early return.
        scope.push(this);
        try {
            Errors errors = scope.getErrors();

            type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
            if (!type.isResolved()) {
                errors.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
                // An unresolved type stops here, so no variable is declared and the body is not
                // validated.
                return;
            }

            final ModifierGroup modifiers = ModifierGroup.builder()
                    .setLoc(name.getLoc())
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                    .build();
            variable = LocalInfo.builder()
                    .setName(name)
                    .setDefiningType(getDefiningType())
                    .setType(type)
                    .setModifiers(modifiers)
                    .build();

            // Adding the variable can fail, for example on a name clash, and that error is
            // attached at the variable name's location.
            scope.getErrors()
                    .addIfError(this, name.getLoc(), scope.getSymbols().variables().add(variable));

            statement.validate(symbols, scope);
            if (errors.isInvalid(statement)) {
                errors.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final Label falseLabel = new Label();
        // Stack trace: ALOAD gives [v] and DUP gives [v, v]. The type name and INSTANCE_OF give
        // [v, flag], and IFEQ consumes the flag. On a match ASTORE moves v into the variable,
        // leaving the stack empty. On a mismatch, falseLabel is reached with [v], which POP
        // removes.
        emitter.emitVar(loc, ALOAD, switchStatement.getVarIndex());
        emitter.emit(loc, DUP);

        // The instanceof check receives the type's erased bytecode name as a string.
        emitter.push(loc, TypeEraser.eraseBytecodeName(type));
        emitter.emit(loc, SystemEmitMethods.INSTANCE_OF);
        emitter.unbox(TypeInfos.BOOLEAN);

        emitter.emitJump(loc, IFEQ, falseLabel);
        emitter.emitVar(loc, ASTORE, variable.getPosition(emitter));

        statement.emit(emitter);

        // The match path must never fall into falseLabel, because its POP expects v that was
        // already stored. A returnable body cannot fall through, and any other body jumps to the
        // switch exit.
        if (!statement.isReturnable()) {
            emitter.emitJump(switchStatement.getLoc(), GOTO, switchStatement.getExit());
        }

        emitter.emit(falseLabel);
        emitter.emit(loc, POP);
    }

    @Override
    public TypeInfo getDefiningType() {
        return this.switchStatement.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }

    public TypeInfo getType() {
        return type;
    }

    @Override
    public Statement getBlock() {
        return statement;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public LocalInfo getVariable() {
        return variable;
    }

}
