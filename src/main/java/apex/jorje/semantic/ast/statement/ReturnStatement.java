/*
 * Models a return statement with an optional value, using Expression.NOOP when the value is
 * absent. The statement is always returnable. Validation checks the value first and then tests the
 * enclosing context in a fixed order, reporting only the first problem found. Emission writes a
 * statement-executed marker, then the value converted to the method's declared return type, then
 * any enclosing finally code, and finally RETURN or ARETURN.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.PolymorphicTypes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ReturnStatement extends Statement {

    private final Expression expression;
    private final Location loc;

    public ReturnStatement(AstNode definingNode, Stmnt.ReturnStmnt stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        // A missing value becomes the Expression.NOOP sentinel, which every later check compares
        // by identity.
        this.expression = stmnt.expr
            .map(value -> AstNodes.get().create(this, value))
            .orElse(Expression.NOOP);
        this.setReturnable();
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
        // Only one error is reported per return, and an invalid value suppresses all context
        // messages. For example, `return 5;` in a void method gives invalid.return.void, and
        // `return;` in a method returning Integer gives invalid.return.non.void naming Integer.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        } else if (scope.isOutsideMethod() || scope.getMethod().isStaticInitialization()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.from.non.method"));
        } else if (MethodUtil.isTriggerInvoke(scope.getMethod()) && expression != Expression.NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.return"));
        } else if (scope.getMethod().isConstructor() && expression != Expression.NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.return"));
        } else if (expression != Expression.NOOP && MethodUtil.returnsVoid(scope.getMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.void"));
        } else if (expression == Expression.NOOP && MethodUtil.returnsNonVoid(scope.getMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", scope.getMethod().getReturnType()));
        } else if (expression != Expression.NOOP
            && !PolymorphicTypes.isAssignable(getDefiningType(), expression, scope.getMethod().getReturnType())) {
            // Reached only when a value exists and every earlier check passed, but the value
            // cannot be assigned to the declared return type.
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.conversion", expression.getType(), scope.getMethod().getReturnType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        MethodStack.MethodContext method = emitter.getMethodStack().peek();

        emitter.emitStatementExecuted(loc, true, false);
        if (expression != Expression.NOOP) {
            expression.emit(emitter);
            // Converts the value on the stack to the method's declared return type.
            TypeConversion.emit(loc, emitter, expression.getType(), method.getMethodInfo().getReturnType());
        }

        // Finally code is emitted inline between computing the value and returning it. The value
        // is therefore parked in a local slot taken from the method's allocator, reloaded after
        // the finally jumps, and the slot is then released.
        if (MethodUtil.returnsNonVoid(method.getMethodInfo()) && emitter.getTryCatchFinallyStack().hasFinally()) {
            int position = method.getLocalVariables().get();
            emitter.emitVar(Locations.NONE, ASTORE, position);
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
            emitter.emitVar(Locations.NONE, ALOAD, position);
            method.getLocalVariables().clear(position);
        } else {
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
        }

        // A statement with a value always uses ARETURN, so the value returned is an object
        // reference.
        emitter.emit(loc, expression == Expression.NOOP ? RETURN : ARETURN);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
