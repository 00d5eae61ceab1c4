package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.bcl.SObjectEmitMethods;

import org.objectweb.asm.Opcodes;

/**
 * Emits the store into the last variable of one variable expression, taking the value from the
 * stack; the object of a member reached through an object expression is above the value.
 */
public class VariableEmitStoreVisitor extends VariableVisitor.Default<Void, VariableVisitor.Context> {
    private final Emitter emitter;

    public VariableEmitStoreVisitor(Expression expression, Emitter emitter) {
        this.emitter = emitter;
    }

    /**
     * A field or property of a class, interface, enum or trigger.
     */
    @Override
    protected Void _default(Variable info, Context context) {
        if (info instanceof AbstractPropertyInfo property) {
            VariableEmitLoadVisitor.emitProperty(emitter, property, context, true);
        } else {
            VariableEmitLoadVisitor.emitField(emitter, (FieldInfo) info, context, true);
        }
        return null;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        emitter.emitVar(context.loc, Opcodes.ASTORE, info.getPosition(emitter));
        return null;
    }

    /**
     * The row is above the value; the runtime writes the field by name.
     */
    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        emitter.emit(context.loc, Opcodes.SWAP);
        emitter.push(context.loc, info.getName());
        emitter.emit(context.loc, SObjectEmitMethods.PUT_FIELD);
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        info.getStoreEmitter().emit(emitter, info, context);
        return null;
    }
}
