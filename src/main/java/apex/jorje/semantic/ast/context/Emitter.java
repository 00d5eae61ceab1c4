package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanEmitMethods;
import apex.jorje.semantic.bcl.DoubleEmitMethods;
import apex.jorje.semantic.bcl.IntegerEmitMethods;
import apex.jorje.semantic.bcl.LongEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import java.util.ArrayDeque;
import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * Writes bytecode for the code unit being emitted. Instructions go to the method on top of the
 * method stack; each instruction at a real source location on a new line gets a line number entry.
 * One emitter serves every code unit of a compiler, pointed at each in turn.
 */
public class Emitter {
    private final AccessEvaluator accessEvaluator;
    private final TypeStack typeStack = new TypeStack();
    private final MethodStack methodStack = new MethodStack();
    private final LoopStack loopStack = new LoopStack();
    private final TryCatchFinallyStack tryCatchFinallyStack = new TryCatchFinallyStack(this);
    private final AnnotationVisitor annotationVisitor = new AnnotationVisitor();
    private final ProxyMethodTable proxyMethodTable = new ProxyMethodTable(this);
    private final Deque<VariableVisitor<?, ?>> variableVisitors = new ArrayDeque<>();
    private CodeUnit codeUnit;

    public Emitter(AccessEvaluator accessEvaluator) {
        this.accessEvaluator = accessEvaluator;
    }

    /**
     * The unit being emitted, or null between units.
     */
    public void setCodeUnit(CodeUnit codeUnit) {
        this.codeUnit = codeUnit;
    }

    /**
     * The top-level type of the code unit being emitted; the type being emitted, possibly an inner
     * one, is on top of the type stack.
     */
    public TypeInfo getType() {
        return codeUnit.getType();
    }

    public void emit(Location loc, int opcode) {
        mark(loc).visitInsn(opcode);
    }

    public void emit(Location loc, AsmMethod method) {
        // A 1.6 class file has no invokedynamic: a bootstrap call is a static call on its defining
        // type, whose descriptor already holds any receiver as its first parameter.
        boolean bootstrap = method.opcode == AsmMethod.INVOKE_BOOTSTRAP;
        mark(loc).visitMethodInsn(bootstrap ? Opcodes.INVOKESTATIC : method.opcode, method.definingType,
            method.function, method.signature.getValue(), !bootstrap && method.definerInterface);
    }

    /**
     * A call of method, through its proxy when the proxy method table has one for it.
     */
    public void emit(Location loc, MethodInfo method) {
        ProxyMethodTable.Proxy proxy = proxyMethodTable.get(method);
        if (proxy == null) {
            emit(loc, getAsmMethod(method));
        } else {
            mark(loc).visitMethodInsn(Opcodes.INVOKESTATIC, proxy.owner, proxy.name, proxy.descriptor, false);
        }
    }

    /**
     * The call of method from the class being emitted: through its accessor when method is another
     * class's and has one (ProxyMethodTable.hasAccessor), as for a class of the same top-level type
     * or a test calling a @TestVisible method.
     */
    public AsmMethod getAsmMethod(MethodInfo method) {
        return ProxyMethodTable.hasAccessor(method)
                && !method.getDefiningType().getBytecodeName().equals(typeStack.peek().getType().getBytecodeName())
            ? ProxyMethodTable.accessor(method) : method.getAsmMethod();
    }

    public void emit(Label label) {
        method().visitLabel(label);
    }

    public void emitVar(Location loc, int opcode, int slot) {
        mark(loc).visitVarInsn(opcode, slot);
    }

    public void emitIinc(Location loc, int slot, int increment) {
        mark(loc).visitIincInsn(slot, increment);
    }

    /**
     * A JSR also counts towards the method's JSR count.
     */
    public void emitJump(Location loc, int opcode, Label label) {
        mark(loc).visitJumpInsn(opcode, label);
        if (opcode == Opcodes.JSR) {
            methodStack.peek().incrementJsrCount();
        }
    }

    /**
     * A field instruction (GETFIELD, PUTFIELD, GETSTATIC, PUTSTATIC) on owner's field name of the
     * given descriptor.
     */
    public void emitField(Location loc, int opcode, String owner, String name, String descriptor) {
        mark(loc).visitFieldInsn(opcode, owner, name, descriptor);
    }

    /**
     * A type instruction (NEW, CHECKCAST, ANEWARRAY, INSTANCEOF) on the erased type.
     */
    public void emitType(Location loc, int opcode, TypeInfo type) {
        mark(loc).visitTypeInsn(opcode, TypeEraser.eraseBytecodeName(type));
    }

    /**
     * A null string pushes null.
     */
    public void push(Location loc, String value) {
        mark(loc).push(value);
    }

    public void push(Location loc, boolean value) {
        mark(loc).push(value);
    }

    public void push(Location loc, int value) {
        mark(loc).push(value);
    }

    public void push(Location loc, long value) {
        mark(loc).push(value);
    }

    public void push(Location loc, double value) {
        mark(loc).push(value);
    }

    /**
     * Turns the primitive on the stack into the Apex value of type: Boolean, Integer, Long or Double.
     */
    public void box(TypeInfo type) {
        emit(Locations.NONE, boxing(type, true));
    }

    /**
     * Turns the Apex Boolean, Integer, Long or Double on the stack into its primitive.
     */
    public void unbox(TypeInfo type) {
        emit(Locations.NONE, boxing(type, false));
    }

    private static AsmMethod boxing(TypeInfo type, boolean box) {
        if (type.getBasicType() == BasicType.BOOLEAN) {
            return box ? BooleanEmitMethods.VALUE_OF : BooleanEmitMethods.BOOLEAN_VALUE;
        } else if (type.getBasicType() == BasicType.INTEGER) {
            return box ? IntegerEmitMethods.VALUE_OF : IntegerEmitMethods.INT_VALUE;
        } else if (type.getBasicType() == BasicType.LONG) {
            return box ? LongEmitMethods.VALUE_OF : LongEmitMethods.LONG_VALUE;
        } else if (type.getBasicType() == BasicType.DOUBLE) {
            return box ? DoubleEmitMethods.VALUE_OF : DoubleEmitMethods.DOUBLE_VALUE;
        }
        throw new UnexpectedCodePathException("no primitive for " + type);
    }

    /**
     * Marks the start of a statement at loc. isLeaf is true for a statement that runs by itself
     * (return, throw, a declaration, an empty block), false for one that only holds others; isTry
     * is true for a try statement.
     * <p>
     * A real location becomes a known code location of the type being emitted and is reported to
     * the runtime through SystemEmitMethods.STATEMENT_EXECUTED with its line and isLeaf (leaves count
     * as executed statements). Statements that only hold others are reported only while tests run,
     * as their lines matter only to code coverage. A try always gets an instruction here, so its
     * protected range is never empty.
     */
    public void emitStatementExecuted(Location loc, boolean isLeaf, boolean isTry) {
        if (Locations.isReal(loc)) {
            typeStack.peek().getKnownCodeLocations().set(loc.getLine());
            if (isLeaf || accessEvaluator.isRunningTests()) {
                mark(loc).push(loc.getLine());
                method().push(isLeaf);
                emit(loc, SystemEmitMethods.STATEMENT_EXECUTED);
                return;
            }
        }
        if (isTry) {
            emit(loc, Opcodes.NOP);
        }
    }

    /**
     * Records loc as a code location of the type named bytecodeName without emitting code.
     */
    public void emitAdditionalCodeLocation(Location loc, String bytecodeName) {
        TypeStack.TypeContext context = typeStack.find(bytecodeName);
        if (Locations.isReal(loc) && context != null) {
            context.getKnownCodeLocations().set(loc.getLine());
        }
    }

    /**
     * Registers a handler for exceptions of exceptionType (any exception when null) thrown between
     * start and end.
     */
    public void emitCatchBlock(Label start, Label end, Label handler, TypeInfo exceptionType) {
        method().visitTryCatchBlock(start, end, handler,
            exceptionType == null ? null : TypeEraser.eraseBytecodeName(exceptionType));
    }

    public TypeStack getTypeStack() {
        return typeStack;
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }

    public LoopStack getLoopStack() {
        return loopStack;
    }

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public AnnotationVisitor getAnnotationVisitor() {
        return annotationVisitor;
    }

    public ProxyMethodTable getProxyMethodTable() {
        return proxyMethodTable;
    }

    /**
     * The variable visitors of the references being emitted, innermost on top.
     */
    public Deque<VariableVisitor<?, ?>> getVariableVisitors() {
        return variableVisitors;
    }

    private GeneratorAdapter method() {
        return methodStack.peek().getGeneratorAdapter();
    }

    /**
     * The current method, after a line number entry for loc when it is a real location on another
     * line than the last entry.
     */
    private GeneratorAdapter mark(Location loc) {
        MethodStack.MethodContext context = methodStack.peek();
        GeneratorAdapter method = context.getGeneratorAdapter();
        if (Locations.isReal(loc) && loc.getLine() != context.line) {
            Label label = new Label();
            method.visitLabel(label);
            method.visitLineNumber(loc.getLine(), label);
            context.line = loc.getLine();
        }
        return method;
    }
}
