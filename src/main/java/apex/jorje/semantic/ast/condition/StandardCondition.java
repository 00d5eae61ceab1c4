/*
 * Wraps a parsed expression as a branch condition. validate accepts only an expression that is
 * itself valid and of type BOOLEAN. emit writes bytecode that evaluates the expression and jumps
 * to falseLabel when it is false. getFalseLabel runs emit and then returns that label, so each
 * call to it writes the test's code again.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class StandardCondition implements Condition {

    private final TypeInfo definingType;
    private final Expression condition;
    /**
     * Null until emit runs; each emit replaces it with the label used by the code just written.
     */
    private Label falseLabel;

    public StandardCondition(AstNode definingNode, Expr expr) {
        this.definingType = definingNode.getDefiningType();
        this.condition = AstNodes.get().create(this, expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);

        // An invalid sub-expression only propagates invalidity, with no extra message about the
        // condition's type.
        if (scope.getErrors().isInvalid(condition)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        if (!condition.getType().equals(TypeInfos.BOOLEAN)) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.condition.type", condition.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The traversal only dispatches on the root expression: every visit returns false, so no
        // child node is visited and exactly one of the two paths below emits.
        condition.traverse(new AstVisitor<NoopScope>() {
            @Override
            protected boolean defaultVisit() {
                // Default path: evaluate the expression, unbox it to a primitive, and use IFEQ to
                // jump to a fresh label when the value is 0, i.e. false.
                StandardCondition.this.falseLabel = new Label();
                StandardCondition.this.condition.emit(emitter);
                emitter.unbox(StandardCondition.this.condition.getType());
                emitter.emitJump(StandardCondition.this.condition.getLoc(),
                        Opcodes.IFEQ, StandardCondition.this.falseLabel);
                return false;
            }

            /**
             * Comparisons emit their own jump to the false label; other boolean
             * expressions are evaluated and then tested.
             */
            @Override
            public boolean visit(BooleanExpression node, NoopScope scope) {
                // A comparison emits its own conditional jump, so its false label is taken as-is
                // and no IFEQ test is added.
                if (node.getOp().isComparison()) {
                    node.emitComparison(emitter);
                    StandardCondition.this.falseLabel = node.getFalseLabel();
                    // The node's labels are reset once its false label has been captured here.
                    node.resetLabels();
                } else {
                    // resort to default behavior
                    StandardCondition.this.condition.emit(emitter);
                    // A non-comparison boolean expression is emitted in full, then tested with
                    // IFEQ against the false label taken from the node.
                    StandardCondition.this.falseLabel = node.getFalseLabel();
                    node.resetLabels();
                    emitter.unbox(StandardCondition.this.condition.getType());
                    emitter.emitJump(StandardCondition.this.condition.getLoc(),
                            Opcodes.IFEQ, StandardCondition.this.falseLabel);
                }
                return false;
            }
        }, NoopScope.get());
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return condition.getLoc();
    }

    @Override
    public Label getFalseLabel(Emitter emitter) {
        // Emission happens on every call, so the condition's bytecode is written once per call.
        emit(emitter);
        return falseLabel;
    }
}
