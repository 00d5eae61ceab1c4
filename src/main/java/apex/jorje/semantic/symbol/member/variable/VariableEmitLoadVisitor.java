package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.member.AccessorFactory;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Opcodes;

/**
 * Emits the loads of the variables of one variable expression, leaving each value on the stack.
 * A member reached through an object expression (IdentifierContext.OBJECT) finds that object on
 * the stack; a member reached by a bare name has nothing there, so an instance member loads this
 * itself.
 */
public class VariableEmitLoadVisitor extends VariableVisitor.Default<Void, VariableVisitor.Context> {
    private final Emitter emitter;

    public VariableEmitLoadVisitor(Expression expression, Emitter emitter) {
        this.emitter = emitter;
    }

    /**
     * A field or property of a class, interface, enum or trigger.
     */
    @Override
    protected Void _default(Variable info, Context context) {
        if (info instanceof AbstractPropertyInfo property) {
            emitProperty(emitter, property, context, false);
        } else {
            emitField(emitter, (FieldInfo) info, context, false);
        }
        return null;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
        return null;
    }

    /**
     * The row is on the stack, or a query result list standing for its single row (lenient with
     * safe navigation); the runtime reads the field by name.
     */
    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        if (context.shouldPeelSObject) {
            emitter.push(context.loc, context.shouldPeelWithSafeNavigation);
            emitter.emit(context.loc, SObjectEmitMethods.GET_SINGLE_ROW);
        }
        emitter.push(context.loc, info.getName());
        emitter.emit(context.loc, SObjectEmitMethods.GET_FIELD);
        if (!TypeInfoEquivalence.isEquivalent(info.getType(), TypeInfos.OBJECT)) {
            emitter.emitType(context.loc, Opcodes.CHECKCAST, info.getType());
        }
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        info.getLoadEmitter().emit(emitter, info, context);
        return null;
    }

    /**
     * A GETFIELD/PUTFIELD or GETSTATIC/PUTSTATIC of the field in its defining type's class. A
     * store takes the value from the top of the stack, above the qualifying object if any.
     */
    static void emitField(Emitter emitter, FieldInfo info, Context context, boolean store) {
        boolean isStatic = qualify(emitter, info, context, store);
        int opcode = isStatic
                ? (store ? Opcodes.PUTSTATIC : Opcodes.GETSTATIC)
                : (store ? Opcodes.PUTFIELD : Opcodes.GETFIELD);
        emitter.emitField(context.loc, opcode, TypeEraser.eraseBytecodeName(info.getDefiningType()),
                info.getBytecodeName(), info.getEmitType().getTypeSignature());
    }

    /**
     * A call of the property's accessor (the setter for a store); inside its own accessors, and for an accessor
     * the property does not declare, its hidden backing field of the same name.
     */
    static void emitProperty(Emitter emitter, AbstractPropertyInfo info, Context context, boolean store) {
        MethodInfo accessor = store ? info.getProperty().getSetter() : info.getProperty().getGetter();
        if (accessor == null || isInOwnAccessor(emitter, info)) {
            emitField(emitter, info, context, store);
        } else {
            qualify(emitter, info, context, store);
            emitter.emit(context.loc, accessor);
        }
    }

    private static boolean isInOwnAccessor(Emitter emitter, FieldInfo info) {
        MethodStack.MethodContext method = emitter.getMethodStack().peek();
        MethodInfo current = method == null ? null : method.getMethodInfo();
        return current != null
                && current.isPropertyAccessor()
                && current.getName().equals(AccessorFactory.name(info.getName()))
                && TypeInfoEquivalence.isEquivalent(current.getDefiningType(), info.getDefiningType());
    }

    /**
     * Puts the object of an instance member below the value (this for a bare name) and drops the
     * object of a static one; true for a static member.
     */
    private static boolean qualify(Emitter emitter, FieldInfo info, Context context, boolean store) {
        boolean isStatic = info.getModifiers().has(ModifierTypeInfos.STATIC);
        if (isStatic) {
            if (context.previous == IdentifierContext.OBJECT) {
                emitter.emit(context.loc, Opcodes.POP);
            }
        } else {
            if (context.previous != IdentifierContext.OBJECT) {
                emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
            }
            if (store) {
                emitter.emit(context.loc, Opcodes.SWAP);
            }
        }
        return isStatic;
    }
}
