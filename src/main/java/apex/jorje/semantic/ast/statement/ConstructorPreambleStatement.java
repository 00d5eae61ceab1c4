/*
 * Emits the start of a constructor body: the class statements supplied by the validation scope and
 * the call to a parent or sibling constructor. Validation stores those class statements and
 * classifies the root by whether its first statement is a this(...) or super(...) call. When
 * neither call is present, validation checks that the super type has a visible no-argument
 * constructor. Emission runs the class statements inside a system-mode wrapper unless the
 * constructor delegates to this(...), then emits either an implicit parent constructor call or the
 * explicit first statement of the root block. validate must run before emit, because emit reads
 * the classStatements and call fields that validate sets.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.NOP;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

public class ConstructorPreambleStatement extends Statement {
    /**
     * Finally action registered on the try/catch/finally stack when a transparent frame is opened,
     * so leaving the wrapped class statements pops that frame again.
     */
    private static final Emit FINALLY_EMIT = emitter ->
            emitter.emit(Locations.NONE, SystemEmitMethods.POP_TRANSPARENT_FRAME);

    /**
     * Classifies the root by its leading constructor call. The BlockStatement override
     * re-traverses only the block's first statement, falling back to Statement.NOOP for an empty
     * block, so a this(...) or super(...) later in the body leaves the default value in place.
     * Returning true for ExpressionStatement lets traversal reach the call expression that it
     * wraps.
     */
    private static final AstVisitor<ValueScope<ConstructorCall>> GET_CONSTRUCTOR_CALL = new AstVisitor<ValueScope<ConstructorCall>>() {
        @Override
        public void visitEnd(final BlockStatement node, final ValueScope<ConstructorCall> scope) {
            // Only consider the first statement of a block
            MoreIterables.getFirst(node.getStatements(), Statement.NOOP).traverse(this, scope);
        }

        @Override
        public void visitEnd(SuperMethodCallExpression node, ValueScope<ConstructorCall> scope) {
            // A leading super(...) means the preamble is still emitted, followed by that explicit
            // call instead of an implicit one.
            scope.setValue(ConstructorCall.SUPER);
        }

        @Override
        public void visitEnd(ThisMethodCallExpression node, ValueScope<ConstructorCall> scope) {
            // A leading this(...) makes emit skip the class-statement preamble for this
            // constructor.
            scope.setValue(ConstructorCall.THIS);
        }

        @Override
        public boolean visit(ExpressionStatement node, ValueScope<ConstructorCall> scope) {
            return true;
        }
    };

    /**
     * No-argument void "<init>" signature, used to find the super type's default constructor when
     * the body has no explicit call.
     */
    private static final Signature EMPTY_CONSTRUCTOR = SignatureFactory.create("<init>", TypeInfos.VOID);

    private final Location loc;
    /**
     * Constructor body inspected for a leading this/super call; when it is NOOP, emit stops after
     * the preamble.
     */
    private final Statement root;
    /**
     * Set by validate and read by emit; emit depends on validate having run first.
     */
    private List<Statement> classStatements;
    private ConstructorCall call;

    public ConstructorPreambleStatement(AstNode definingNode, Location loc, Statement root) {
        super(definingNode);
        this.loc = loc;
        this.root = root;
        setReturnable();
    }

    private static Emit createInitPreamble(final List<Statement> classStatements) {
        return emitter -> {
            final TypeStack.TypeContext context = emitter.getTypeStack().peek();

            // Before 17.8, the class statements are wrapped in a transparent try/finally frame
            final boolean pushTransparentFrame = context.getCodeUnitDetails().getVersion().isLessThan(Version.V178);
            if (pushTransparentFrame) {
                emitter.emit(Locations.NONE, SystemEmitMethods.PUSH_TRANSPARENT_FRAME);
                emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                emitter.getTryCatchFinallyStack().startTryBlock();
            }

            // Up to 17.4, run the use-before-defined initialization over the class statements before emitting them
            if (Version.V174.isGreaterThanOrEqual(context.getCodeUnitDetails().getVersion())) {
                final EmitScope emitScope = new EmitScope(emitter);
                // Every class statement goes through the use-before-defined initialization pass
                // before any of them is emitted.
                for (Statement stmnt : classStatements) {
                    stmnt.traverse(InitializeUseBeforeDefinedVisitor.get(), emitScope);
                }
            }

            for (Statement stmnt : classStatements) {
                stmnt.emit(emitter);
            }

            // Emit a NOP when there are no class statements
            if (classStatements.isEmpty()) {
                emitter.emit(Locations.NONE, NOP);
            }

            // Closes the try block and pops the frame entry in the reverse order of the pushes
            // above, keeping the try/catch/finally stack balanced.
            if (pushTransparentFrame) {
                emitter.getTryCatchFinallyStack().endBlock();
                emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
            }
        };
    }

    /**
     * Yields SUPER or THIS from the visitor, or NONE when the root does not start with either
     * call.
     */
    private static ConstructorCall getConstructorCall(Statement statement) {
        return ValueScope.evaluate(statement, GET_CONSTRUCTOR_CALL, ConstructorCall.NONE);
    }

    /**
     * Intentionally empty: visitors never descend into this node, so the root and the class
     * statements are not walked through it.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        classStatements = scope.getClassStatements();

        final Errors errors = scope.getErrors();
        // A failing class statement marks the preamble invalid, but validation still goes on to
        // check the constructor call.
        if (errors.isInvalid(classStatements)) {
            errors.markInvalid(this);
        }

        call = getConstructorCall(root);

        TypeInfo definingType = getDefiningType();
        // Only an implicit parent call is checked here. The super type's no-argument constructor
        // must exist (ApexException itself is exempt) and must be visible from the defining type;
        // otherwise an error is attached at this node's location.
        if (call == ConstructorCall.NONE) {
            TypeInfo superType = definingType.parents().superType();
            // A type without a super type needs no default-constructor check.
            if (superType != null) {
                MethodInfo defaultConstructor = superType.methods().get(EMPTY_CONSTRUCTOR);
                if (defaultConstructor == null) {
                    // A missing default super constructor is not reported for ApexException itself
                    if (!TypeInfoEquivalence.isEquivalent(definingType, InternalTypeInfos.APEX_EXCEPTION)) {
                        errors.markInvalid(this, loc, I18nSupport.getLabel("invalid.default.constructor", superType));
                    }
                } else if (!Visibility.isMethodVisible(symbols.getAccessEvaluator(), definingType, defaultConstructor, Visibility.ReferencedFromTestMethod.NO)) {
                    errors.markInvalid(this, loc, I18nSupport.getLabel("method.not.visible", defaultConstructor));
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final TypeStack.TypeContext context = emitter.getTypeStack().peek();
        // For SUPER and NONE, a statement-executed marker is emitted at the type's location, then
        // the class statements run inside SystemModeEmit for the current type. A this(...)
        // constructor skips both.
        if (call != ConstructorCall.THIS) {
            emitter.emitStatementExecuted(context.getLoc(), false, false);
            SystemModeEmit.emitter()
                    .withType(context.getType())
                    .withBody(createInitPreamble(classStatements))
                    .emit(emitter);
        }

        // Empty root: nothing is emitted beyond the preamble.
        if (root == NOOP) return;

        final Location loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();

        final TypeInfo parentType = context.getType().parents().superType();
        // The implicit parent call takes one of three forms. A user exception, meaning not
        // file-based and with ApexException as parent, calls Exception(String). Any parent other
        // than APEX_OBJECT gets its no-argument constructor at the method location. An APEX_OBJECT
        // parent gets its constructor with no location.
        if (call == ConstructorCall.NONE) {
            if (ExceptionTypeInfoUtil.isException(emitter) &&
                    !emitter.getType().getCodeUnitDetails().isFileBased() &&
                    TypeInfoEquivalence.isEquivalent(parentType, InternalTypeInfos.APEX_EXCEPTION)) {

                // User exceptions call Exception(String) with a fixed message and then store the default message
                emitter.emitVar(Locations.NONE, ALOAD, 0);
                emitter.push(Locations.NONE, "Script-thrown exception");
                emitter.emit(Locations.NONE, ObjectEmitMethods.constructor(TypeInfos.EXCEPTION, TypeInfos.STRING));
                UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
            } else if (!TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, parentType)) {
                // Loads this (local slot 0) as the receiver for the parent's no-argument
                // constructor.
                emitter.emitVar(loc, ALOAD, 0);
                emitter.emit(loc, ObjectEmitMethods.constructor(parentType));
            } else {
                emitter.emitVar(Locations.NONE, ALOAD, 0);
                emitter.emit(Locations.NONE, ObjectEmitMethods.constructor(InternalTypeInfos.APEX_OBJECT));
            }
        } else {
            // For an explicit call, emitFirstStatement emits just the block's first statement,
            // which is the this(...) or super(...) found during validation.
            root.traverse(new AstVisitor<Scope>() {
                @Override
                public void visitEnd(BlockStatement node, Scope scope) {
                    node.emitFirstStatement(emitter);
                }
            }, NoopScope.get());
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
