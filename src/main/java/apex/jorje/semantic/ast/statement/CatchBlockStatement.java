/*
 * Models one catch clause of a try statement, from validation through bytecode. validate declares
 * the caught-exception local, validates the body, then checks the parameter, its type and its
 * name. emit relies on that local: it stores the thrown exception into it, emits the body, jumps
 * to the try statement's exit and registers the handler range. The enclosing try context must
 * already be on the emitter's try/catch/finally stack when emit runs.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.ParameterRefs;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Strings;

import org.objectweb.asm.Opcodes;

/**
 * One catch clause: the exception parameter, its body, and the local that holds the caught
 * exception. validate declares that local (createLocal) before it validates the body.
 */
public class CatchBlockStatement extends Statement {
    private final Location loc;
    private final ParameterRef exception;
    private final Statement statement;
    private final LocalVariableScope locals;

    /**
     * Stays null until createLocal runs, and stays null if the parameter reference is invalid.
     */
    private LocalInfo variable;

    CatchBlockStatement(TryCatchFinallyBlockStatement definingNode, CatchBlock catchBlock) {
        super(definingNode);
        // The location and the body both come from the clause's statement, and the body is created
        // with this clause as its parent.
        this.loc = Locations.from(catchBlock.stmnt);
        this.exception = catchBlock.parameter;
        this.statement = AstNodes.get().create(this, catchBlock.stmnt);
        this.locals = new LocalVariableScope();

        setReturnable(statement);
    }

    public TypeRef getTypeRef() {
        return exception.getType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);

        try {
            if (visitor.visit(this, scope)) {
                statement.traverse(visitor, scope);
            }

            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Read before the scope is pushed, then reused for the exception and identifier checks.
        TypeInfo definingType = getDefiningType();
        scope.push(this);

        try {
            createLocal(scope);
            statement.validate(symbols, scope);

            Errors errors = scope.getErrors();
            // A body error marks the clause invalid, but the parameter checks still run, so both
            // kinds of error can be reported.
            if (errors.isInvalid(statement)) {
                errors.markInvalid(this);
            }

            // This return also covers the case where createLocal left variable null, so the type
            // checks below never see a null local.
            if (ParameterRefs.isInvalidParameterRef(exception)) {
                errors.markInvalid(this);
                return;
            }

            // An unresolved type reports its resolution errors. A resolved type that
            // ExceptionTypeInfoUtil does not treat as an exception reports invalid.catch.exception
            // instead.
            if (!variable.getType().isResolved()) {
                errors.markInvalid(this, UnresolvedErrorCalculator.getErrors(variable.getType()));
            } else if (!ExceptionTypeInfoUtil.isException(definingType, variable.getType())) {
                errors.markInvalid(this, I18nSupport.getLabel("invalid.catch.exception", variable.getType()));
            }

            // The identifier check runs only for a non-empty name, and its error is attached at
            // the variable's own location.
            if (!Strings.isNullOrEmpty(variable.getName())) {
                errors.addIfError(this,
                                  variable.getLoc(),
                                  IdentifierValidator.get()
                                                     .validate(definingType,
                                                                 variable.getName(),
                                                                 IdentifierValidator.Type.VARIABLE,
                                                                 TypeInfoUtil.isTopLevel(definingType),
                                                                 false));
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The enclosing try context supplies the exit label and the try range used at the end of
        // this method.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().peek();

        emitter.getTryCatchFinallyStack().startCatchBlock();
        {
            TryCatchFinallyBlockStatement.UNCATCHABLE_EXCEPTION.emit(emitter);

            // ASTORE stores the reference on top of the operand stack into the local's slot, where
            // the body reads it.
            emitter.emitVar(loc, Opcodes.ASTORE, variable.getPosition(emitter));
            statement.emit(emitter);
        }
        TryCatchFinallyStack.Block block = emitter.getTryCatchFinallyStack().endBlock();

        // Without this jump, control would fall from the body into the code the emitter places
        // after this handler.
        emitter.emitJump(Locations.NONE, Opcodes.GOTO, context.getExit());

        // Registers the handler: a throw of the variable's type between the try start and the try
        // block's end continues at this block's start.
        emitter.emitCatchBlock(context.getTryStartForCatch(),
                context.getTryBlock().getEnd(), block.getStart(),
                variable.getType());
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public void createLocal(SymbolScope scope) {
        if (ParameterRefs.isInvalidParameterRef(exception)) {
            return;
        }

        // The local carries the parameter's own modifiers plus EXPLICIT_STATEMENT_EXECUTED,
        // located at the parameter name.
        ModifierGroup modifiers = ModifierGroup.builder()
                                          .setLoc(exception.getName().getLoc())
                                          .addAstModifiers(exception.getModifiers())
                                          .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                          .build();

        // A null type reference becomes an unresolved type, which validate later reports through
        // UnresolvedErrorCalculator.
        TypeInfo type = exception.getType() == null ?
                            UnresolvedTypeInfoFactory.get() :
                            scope.getSymbols().lookupTypeInfo(getDefiningType(), exception.getType());

        this.variable = LocalInfo.builder()
                                .setName(exception.getName())
                                .setDefiningType(getDefiningType())
                                .setType(type)
                                .setModifiers(modifiers)
                                .build();

        // Adding the local to the current variable scope can produce an error, which is recorded
        // at the parameter name's location.
        scope.getErrors().addIfError(this,
                                     exception.getName().getLoc(),
                                     scope.getSymbols().variables().add(variable));
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
