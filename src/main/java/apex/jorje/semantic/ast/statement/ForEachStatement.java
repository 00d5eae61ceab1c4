/*
 * Checks and emits an enhanced for loop. The constructor creates the loop's own local scope, the
 * loop variable (a declaration plus an expression that stores into it), the iterable and the body.
 * Traverse and validate push this loop onto the scope around all of them and pop it in finally.
 * Validation decides two values that emit reads: whether rows arrive in batches, and the element
 * type stored each turn. Emission walks a runtime iterator held in a temporary local slot.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.IteratorEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * for (type name : iterable) body. The loop variable is declared in the loop's own scope and each
 * element is stored into it before the body runs.
 */
public class ForEachStatement extends Statement {
    private final Location loc;
    /**
     * A scope of its own for the loop variable, handed out by getLocals.
     */
    private final LocalVariableScope locals;
    private final ForEachInitFactory.ForEachVariable variable;
    private final Expression iterable;
    private final Statement body;
    /**
     * elementType and batches are set by validate and read by emit. They stay null and false when
     * validate returns early, so emit depends on a completed validate.
     */
    private TypeInfo elementType;
    private boolean batches;

    public ForEachStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.EnhancedForControl forControl) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.locals = new LocalVariableScope();
        this.variable = ForEachInitFactory.create(this, forControl);
        // init.expr is an Optional, and get() throws NoSuchElementException if the parsed control
        // has no iterable expression.
        this.iterable = AstNodes.get().create(this, forControl.init.expr.get());
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt.stmnt).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                iterable.traverse(visitor, scope);
                variable.declaration.traverse(visitor, scope);
                variable.expression.traverse(visitor, scope);
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * The iterable is validated before the loop variable is declared, so it cannot see it; without
     * a valid declaration the body is not checked, as it would only miss the variable. A List
     * or Set gives its elements; a query (SOQL or Database.query) gives its rows, or its rows in
     * batches to a loop variable of a list type they fit.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            Errors errors = scope.getErrors();
            iterable.validate(symbols, scope);
            variable.declaration.validate(symbols, scope);
            if (errors.isInvalid(variable.declaration)) {
                errors.markInvalid(this);
                return;
            }
            variable.expression.validate(symbols, scope);
            body.validate(symbols, scope);
            if (errors.isInvalid(iterable, variable.expression, body)) {
                errors.markInvalid(this);
                return;
            }
            TypeInfo type = iterable.getType();
            TypeInfo declared = variable.expression.getType();
            // Anything that is not a collection, such as a String, is rejected at the iterable's
            // location.
            if (!CollectionTypeInfoUtil.isCollection(type)) {
                errors.markInvalid(this, iterable.getLoc(), I18nSupport.getLabel("invalid.loop.type", type));
                return;
            }
            boolean isQuery = CollectionTypeInfoUtil.isQueryResultList(type)
                    || ListCreatorVisitors.INSTANCE.isDatabaseQuery(iterable)
                    || ListCreatorVisitors.INSTANCE.isSystemDatabaseQuery(iterable);
            // Batching needs a query source and a list-typed variable that the query's list type
            // can be assigned to. For example, for (List<Account> rows : [SELECT Id FROM Account])
            // batches, and its element type is the whole list type. With an Account variable
            // instead, it does not batch, and the element type is Account.
            batches = isQuery && CollectionTypeInfoUtil.isList(declared)
                    && Distance.get().canAssign(getDefiningType(), type, declared);
            elementType = batches ? type : CollectionTypeInfoUtil.getElementType(type);
            // The last check is that each element fits the variable: a List<Integer> iterated with
            // a String variable fails here.
            if (!Distance.get().canAssign(getDefiningType(), elementType, declared)) {
                errors.markInvalid(this, I18nSupport.getLabel("illegal.assignment", elementType, declared));
            }
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Takes an iterator of the iterable (of its batches for batches of rows) into a temporary
     * local; each turn stores the next element into the loop variable and runs the body.
     */
    @Override
    public void emit(Emitter emitter) {
        Loops.emit(emitter, body.getLoc(), loc, loop -> {
            iterable.emit(emitter);
            // Calls iterator(), or batchIterator() when batching, virtually on the iterable's own
            // type, and gets back a System.Iterator.
            emitter.emit(loc, AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeMethodName(iterable.getType())
                    .setFunction(batches ? "batchIterator" : "iterator")
                    .setSignature(InternalTypeInfos.SYSTEM_ITERATOR)
                    .build());
            MethodStack.LocalVariables locals = emitter.getMethodStack().peek().getLocalVariables();
            // Takes a free local slot for the iterator. locals.clear releases it after the exit
            // label so later code can reuse the slot.
            int iterator = locals.get();
            emitter.emitVar(loc, Opcodes.ASTORE, iterator);
            Label start = new Label();
            Label exit = new Label();
            emitter.emit(start);
            emitter.emitVar(loc, Opcodes.ALOAD, iterator);
            // hasNext's result is unboxed as a Boolean, so IFEQ leaves the loop when it is false.
            emitter.emit(loc, IteratorEmitMethods.hasNext(InternalTypeInfos.SYSTEM_ITERATOR));
            emitter.unbox(TypeInfos.BOOLEAN);
            emitter.emitJump(loc, Opcodes.IFEQ, exit);
            emitter.emitVar(loc, Opcodes.ALOAD, iterator);
            emitter.emit(loc, IteratorEmitMethods.next(InternalTypeInfos.SYSTEM_ITERATOR, TypeInfos.OBJECT));
            // next returns Object. The cast to the element type, then any conversion to the
            // declared type, must come before variable.expression stores the value.
            emitter.emitType(loc, Opcodes.CHECKCAST, elementType);
            TypeConversion.emit(loc, emitter, elementType, variable.expression.getType());
            variable.expression.emit(emitter);
            // The counter is incremented once per element, after the store and before the body.
            loop.emitIterationCounterIncrement();
            body.emit(emitter);
            // A continue lands here and jumps straight back to the hasNext test.
            loop.emitContinueLabel();
            emitter.emitJump(loc, Opcodes.GOTO, start);
            emitter.emit(exit);
            locals.clear(iterator);
        });
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
