/*
 * Wraps a method body (root) and adds a preamble chosen during validation from the kind of method.
 * A class's static initialization gets a synthetic statement-executed marker, a user-defined
 * constructor gets a ConstructorPreambleStatement built around the body, and any other method gets
 * NOOP. Validate must run before emit, because the preamble is assigned only in validate. Emission
 * writes the preamble, may run an initializing pass over the body, and then emits the body.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

public class MethodBlockStatement extends Statement {
    /**
     * Statement.NOOP here means the method has no body; hasBody relies on that identity check.
     */
    private final Statement root;
    /**
     * Null until validate runs.
     */
    private Statement preamble;

    public MethodBlockStatement(AstNode definingNode, Statement root) {
        super(definingNode);
        this.root = root;
    }

    /**
     * The assertion rules out a method that is both a static initializer and a constructor, which
     * makes the branch order irrelevant.
     */
    private static Statement get(AstNode definingNode, MethodInfo method, Statement root) {
        assert !method.isStaticInitialization() || !method.isConstructor() :
                "method cannot be both clinit and init";
        // Applies only to units of type CLASS. The marker's location is read at emit time from the
        // type on top of the emitter's type stack.
        if (method.isStaticInitialization() && method.getDefiningType().getUnitType() == UnitType.CLASS) {
            return new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter emitter) {
                    StatementExecuted.createSynthetic(definingNode, emitter.getTypeStack().peek().getLoc(), false, false)
                            .emit(emitter);
                }
            };
        } else if (method.isConstructor() && method.getGenerated().isUserDefined()) {
            // Errors are placed at the modifiers: a declared constructor's are at its name, and the
            // implicit one's, which has no place of its own, at the name of its class.
            return new ConstructorPreambleStatement(definingNode, method.getModifiers().getLoc(), root);
        } else {
            return Statement.NOOP;
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Visits only the body. The preamble is never traversed, and no visit or visitEnd is
        // called for this wrapper itself.
        root.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Chosen here because only the validation scope knows which method is being validated.
        preamble = get(this, scope.getMethod(), root);

        root.validate(symbols, scope);
        preamble.validate(symbols, scope);

        // The wrapper's returnable flag is copied from the body and ignores the preamble.
        setReturnable(root);

        // An invalid body or an invalid preamble invalidates the wrapper.
        if (scope.getErrors().isInvalid(root, preamble)) {
            scope.getErrors().markInvalid(this);
        }
    }

    public boolean hasBody() {
        return root != Statement.NOOP;
    }

    public boolean isLastStatementReturnable() {
        return hasBody() && StatementUtil.isLastStatementReturnable(root);
    }

    @Override
    public Location getLoc() {
        return root.getLoc();
    }

    @Override
    public void emit(Emitter emitter) {
        preamble.emit(emitter);

        // Initialize variables that may be used before they are defined
        if (Version.V174.isGreaterThanOrEqual(getDefiningType().getCodeUnitDetails().getVersion())) {
            // This pass runs when V174 compares greater than or equal to the code unit's version.
            // It traverses the body with the initializing visitor before the body itself is
            // emitted.
            root.traverse(InitializeUseBeforeDefinedVisitor.get(), new EmitScope(emitter));
        }

        root.emit(emitter);
    }
}
