/*
 * Models a runAs block, which takes one argument and a body. Validation requires exactly one
 * argument, of the SYSTEM_VERSION, PACKAGE_VERSION or SOBJECT_USER type, and records that type.
 * Emission depends on that record: it reserves a local slot, evaluates the argument, and calls the
 * setup method chosen by the type. It stores the setup result in the slot and registers a finally
 * action that reloads the slot and calls the matching cleanup. The body is then emitted as a try
 * block.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.List;

public class RunAsBlockStatement extends Statement {
	private final Location loc;
    private final List<Expression> parameters;
    private final Statement statement;
    /**
     * Assigned only by validate, and only when exactly one argument is valid. Emit chooses setup
     * and cleanup from this value.
     */
    private TypeInfo paramType;

    public RunAsBlockStatement(AstNode definingNode, Stmnt.RunAsBlock stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.parameters = AstNodes.get().createExpressions(this, stmnt.inputParameters);
        this.statement = AstNodes.get().create(this, stmnt.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
        }
        statement.validate(symbols, scope);
        Errors errors = scope.getErrors();
        // A wrong argument count is reported first, even when the arguments themselves are
        // invalid.
        if (parameters.size() != 1) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.runas"));

        } else if (errors.isInvalid(parameters) || errors.isInvalid(statement)) {
            errors.markInvalid(this);

        } else {
            paramType = parameters.get(0).getType();
            // For example, a User value passes, while an Integer argument gets invalid.runas.
            if (!TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION)
                    && !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION)
                    && !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
                errors.markInvalid(this, I18nSupport.getLabel("invalid.runas"));
            }
        }

    }

    @Override
    public void emit(Emitter emitter) {
        MethodStack.MethodContext method = emitter.getMethodStack().peek();
        // The slot is reserved before the argument is emitted. It later holds the setup result for
        // the cleanup to reload.
        int index = method.getLocalVariables().add();

        for (Expression parameter : parameters) {
            parameter.emit(emitter);
        }

        Emit finallyEmit;
        if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
            emitter.emit(Locations.NONE, SystemEmitMethods.RUN_AS_USER_SETUP);
            finallyEmit = getFinallyEmitter(index, SystemEmitMethods.RUN_AS_USER_CLEANUP);
        } else if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION) || TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION)) {
            emitter.emit(Locations.NONE, SystemEmitMethods.RUN_AS_VERSION_SETUP);
            finallyEmit = getFinallyEmitter(index, SystemEmitMethods.RUN_AS_VERSION_CLEANUP);
        } else {
            // Any other parameter type throws here.
            throw new UnexpectedCodePathException();
        }

        // Stores the value left on the stack by the setup call into the reserved slot.
        emitter.emitVar(Locations.NONE, ASTORE, index);
        // Registering the cleanup before the try block lets exits from the body run it through the
        // finally stack, as ReturnStatement does with emitFinallyJumps.
        emitter.getTryCatchFinallyStack().push(finallyEmit);

        emitter.getTryCatchFinallyStack().startTryBlock();
        statement.emit(emitter);
        emitter.getTryCatchFinallyStack().endBlock();

        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Builds the finally action: load the saved slot, then call the given cleanup method. The
     * captured index ties each block to its own slot.
     */
    private Emit getFinallyEmitter(final int index, final AsmMethod cleanup) {
        return e -> {
            e.emitVar(Locations.NONE, ALOAD, index);
            e.emit(Locations.NONE, cleanup);
        };
    }
}
