package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.VariableExpression;

import org.objectweb.asm.Opcodes;

/**
 * Emits the loads of the variables of one variable expression, leaving each value on the stack.
 */
public class VariableEmitLoadVisitor implements VariableVisitor<Void, VariableVisitor.Context> {
    private final VariableExpression expression;
    private final Emitter emitter;

    public VariableEmitLoadVisitor(VariableExpression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: GETSTATIC or GETFIELD of the field (owner the defining type, name the bytecode name, descriptor of the emit type), after popping a qualifier of a static field, with a null check on the qualifier when context.shouldPeelWithSafeNavigation");
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: call the property's getter (static or virtual) on the qualifier");
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: GETSTATIC of the trigger's static field");
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: call the trigger property's static getter");
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: read the SObject field from the row on the stack through the runtime's SObject field accessor");
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        info.getLoadEmitter().emit(emitter, info, context);
        return null;
    }
}
