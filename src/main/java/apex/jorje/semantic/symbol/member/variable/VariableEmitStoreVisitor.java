package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.VariableExpression;

import org.objectweb.asm.Opcodes;

/**
 * Emits the store into the last variable of one variable expression, taking the value from the
 * stack.
 */
public class VariableEmitStoreVisitor implements VariableVisitor<Void, VariableVisitor.Context> {
    private final VariableExpression expression;
    private final Emitter emitter;

    public VariableEmitStoreVisitor(VariableExpression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        emitter.emitVar(context.loc, Opcodes.ASTORE, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: PUTSTATIC or PUTFIELD of the field (owner the defining type, name the bytecode name, descriptor of the emit type) with the qualifier below the value");
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: call the property's setter (static or virtual) with the value");
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: PUTSTATIC of the trigger's static field");
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: call the trigger property's static setter");
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        throw new UnsupportedOperationException("TODO: write the SObject field of the row below the value through the runtime's SObject field accessor");
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        info.getStoreEmitter().emit(emitter, info, context);
        return null;
    }
}
