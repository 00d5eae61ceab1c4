/*
 * Builds the AST node for try/catch/finally, turning an absent finally into the NOOP statement.
 * The node is returnable when the try body and all catch blocks are returnable; the finally block
 * plays no part. Validation checks each part, reports catch clauses already covered by an earlier
 * catch, and rejects a try that has neither catch nor finally. Emission pushes a context carrying
 * the finally code onto the emitter's try-catch-finally stack, emits the try body between start
 * and end markers, then the catch blocks. It pops the context with the uncatchable-exception check
 * and places the exit label.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;

import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.NOP;

public class TryCatchFinallyBlockStatement extends Statement {

    /**
     * Stack effect, with exception e on top: DUP gives [e, e], and the call plus unbox gives [e,
     * flag]. IFNE consumes the flag. A catchable e continues past the label with [e] still on the
     * stack, while an uncatchable e is rethrown by ATHROW.
     */
    static final Emit UNCATCHABLE_EXCEPTION = emitter -> {
        emitter.emit(Locations.NONE, DUP);
        emitter.emit(Locations.NONE, SystemEmitMethods.IS_CATCHABLE_EXCEPTION);
        emitter.unbox(TypeInfos.BOOLEAN);
        Label exit = new Label();
        emitter.emitJump(Locations.NONE, IFNE, exit);
        emitter.emit(Locations.NONE, ATHROW);
        emitter.emit(exit);
    };

    private final Location loc;
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    private final Statement finallyBlock;
    /**
     * Emits the finally body when one was written and does nothing otherwise. It is handed to the
     * try-catch-finally stack on push.
     */
    private final Emit finallyEmit;

    public TryCatchFinallyBlockStatement(AstNode definingNode, Stmnt.TryCatchFinallyBlock stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.tryBlock = AstNodes.get().create(this, stmnt.tryBlock);
        this.catchBlocks = AstNodes.filterNullTransform(stmnt.catchBlocks,
                catchBlock -> new CatchBlockStatement(this, catchBlock));
        // An absent finally becomes the NOOP statement; validate detects a missing finally by
        // identity with NOOP.
        this.finallyBlock = stmnt.finallyBlock.map(value -> AstNodes.get().create(this, value.stmnt)).orElse(NOOP);
        this.finallyEmit = stmnt.finallyBlock.map(value -> (Emit) finallyBlock::emit).orElse(Emit.NOOP);

        if (tryBlock.isReturnable() && MoreIterables.ensureAll(catchBlocks, Statement::isReturnable)) {
            setReturnable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);
            for (CatchBlockStatement catchBlock : catchBlocks) {
                catchBlock.traverse(visitor, scope);
            }
            finallyBlock.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {

        // Catch types accepted so far, in source order. A later resolved type that can be caught
        // and is assignable to an earlier one is reported; for example, catching the same
        // exception type twice flags the second clause.
        Set<TypeInfo> uniqueExceptions = new HashSet<>();
        tryBlock.validate(symbols, scope);
        final Errors errors = scope.getErrors();
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);
            final TypeInfo type = catchBlock.getVariable().getType();
            // Unresolved catch types are neither checked nor recorded, so they cannot cause
            // duplicate reports against later clauses.
            if (type.isResolved()) {
                for (TypeInfo otherType : uniqueExceptions) {
                    if (ExceptionTypeInfoUtil.canExceptionBeCaught(type, catchBlock.getTypeRef()) &&
                            Distance.get().canAssign(getDefiningType(), type, otherType)) {
                        errors.markInvalid(catchBlock, I18nSupport.getLabel("invalid.catch.duplicate.exception", type));
                    }
                }
                uniqueExceptions.add(type);
            }
        }

        finallyBlock.validate(symbols, scope);
        // An error in any part makes the whole statement invalid.
        if (errors.isInvalid(catchBlocks) || errors.isInvalid(tryBlock, finallyBlock)) {
            errors.markInvalid(this);
        }

        // A try with only a body is rejected even when every part is otherwise valid.
        if (catchBlocks.isEmpty() && finallyBlock == NOOP) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.try.needs.catch.or.finally"));
        }

    }

    @Override
    public void emit(Emitter emitter) {
        // The returned context supplies the try-start and exit labels used below.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().push(finallyEmit);

        emitter.getTryCatchFinallyStack().startTryBlock();

        emitter.emitStatementExecuted(loc, false, true);
        emitter.emit(context.getTryStartForCatch());

        tryBlock.emit(emitter);

        // Closes the block that startTryBlock opened around the try body.
        emitter.getTryCatchFinallyStack().endBlock();

        // With catches, a try body that completes normally jumps over them to the exit. Without
        // catches there is nothing to skip.
        if (!catchBlocks.isEmpty()) {
            emitter.emitJump(Locations.NONE, GOTO, context.getExit());
        }

        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.emit(emitter);
        }

        emitter.getTryCatchFinallyStack().pop(UNCATCHABLE_EXCEPTION);
        emitter.emit(context.getExit());
        emitter.emit(Locations.NONE, NOP);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public Statement getTryBlock() {
        return tryBlock;
    }

    public List<CatchBlockStatement> getCatchBlocks() {
        return catchBlocks;
    }

    public Statement getFinallyBlock() {
        return finallyBlock;
    }
}
