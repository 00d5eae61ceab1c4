/*
 * Builds and checks the AST node for a switch statement, then generates bytecode for it. The
 * constructor turns each parsed when block into a value, type or else block. It marks the switch
 * returnable only when an else block exists and every block body is returnable. Validation checks
 * the switch expression, validates each when block, and then runs one of two visitors depending on
 * whether the expression type is SObject. Emission evaluates the expression once and stores it in
 * a new local whose slot the when blocks read through getVarIndex, emits the blocks in order, and
 * places the shared exit label last.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.tuple.BooleanHolder;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.PolymorphicTypes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;

import static org.objectweb.asm.Opcodes.ASTORE;

public class SwitchStatement extends Statement {

    /**
     * Expression types allowed besides enums; membership is a Set lookup, so it relies on TypeInfo
     * equality rather than on TypeInfoEquivalence.
     */
    private static final Set<TypeInfo> BASIC_TYPES_ALLOWED =
            ImmutableSet.of(TypeInfos.INTEGER, TypeInfos.LONG, TypeInfos.STRING, TypeInfos.SOBJECT);

    private final Location loc;
    private final Expression expression;
    private final List<WhenBlock> whenBlocks;
    private final Label exit;
    /**
     * Local slot holding the switch value. It is assigned only in emit, before any when block is
     * emitted, so blocks that read it during their own emit see the right slot.
     */
    private int varIndex;

    public SwitchStatement(AstNode definingNode, Stmnt.SwitchStmnt stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        this.expression = AstNodes.get().create(this, stmnt.expr);

        // A lambda cannot assign a local variable, so a mutable holder records whether any else
        // block was seen.
        BooleanHolder hasElseBlock = new BooleanHolder(false);
        // Each parsed block is converted in source order by the case matching its kind, and that
        // order decides both emission order and the else-last check.
        this.whenBlocks = AstNodes.filterNullTransform(stmnt.whenBlocks, w ->
                w.match(new apex.jorje.data.ast.WhenBlock.MatchBlock<WhenBlock>() {
                            @Override
                            public WhenBlock _case(apex.jorje.data.ast.WhenBlock.ValueWhen x) {
                                return new ValueWhenBlock(SwitchStatement.this, x);
                            }

                            @Override
                            public WhenBlock _case(apex.jorje.data.ast.WhenBlock.TypeWhen x) {
                                return new TypeWhenBlock(SwitchStatement.this, x);
                            }

                            @Override
                            public WhenBlock _case(apex.jorje.data.ast.WhenBlock.ElseWhen x) {
                                hasElseBlock.value = true;
                                return new ElseWhenBlock(SwitchStatement.this, x);
                            }
                        }
                )
        );

        // Shared target that non-returning when bodies jump to through getExit, and where control
        // lands when no block matches.
        this.exit = new Label();

        // With no else block, a value matching no case falls past every block, so the switch can
        // be returnable only if an else exists as well.
        boolean areWhenBlocksReturnable = whenBlocks.stream()
                .map(WhenBlock::getBlock)
                .allMatch(Statement::isReturnable);

        if (areWhenBlocksReturnable && hasElseBlock.value) {
            setReturnable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are walked only when visit returns true, but visitEnd always runs, which the
        // when validators rely on.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);

            for (WhenBlock whenBlock : whenBlocks) {
                whenBlock.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        // An empty switch is reported, but validation goes on so that expression errors are still
        // found.
        if (whenBlocks.isEmpty()) {
            errors.markInvalid(this, I18nSupport.getLabel("illegal.no.when.blocks"));
        }

        // Case checks compare against the expression's type, so they are skipped once that type is
        // unusable.
        if (!validExpression(symbols, scope, errors)) {
            return;
        }

        for (WhenBlock whenBlock : whenBlocks) {
            whenBlock.validate(symbols, scope);
            // A failing block also invalidates the switch, so enclosing nodes see the error.
            if (errors.isInvalid(whenBlock)) {
                errors.markInvalid(this);
            }
        }

        // An SObject switch is matched by type (when Account a), and any other allowed type is
        // matched by value, so each kind needs its own checker.
        AstVisitor<SymbolScope> whenValidator =
                TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.SOBJECT) ?
                new WhenTypeValidator(this) : new WhenValueValidator(this);

        traverse(whenValidator, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(getLoc(), true, false);

        expression.emit(emitter);

        // Store expression result in a variable
        varIndex = emitter.getMethodStack()
                .peek()
                .getLocalVariables()
                .add();
        // ASTORE stores an object reference; every allowed expression type is a reference type
        // here.
        emitter.emitVar(Locations.NONE, ASTORE, varIndex);

        for (WhenBlock whenBlock : whenBlocks) {
            whenBlock.emit(emitter);
        }

        // Placed after all blocks, so a value that matched no block falls through to this point.
        emitter.emit(exit);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public Label getExit() {
        return exit;
    }

    TypeInfo getExpressionType() {
        return expression.getType();
    }

    int getVarIndex() {
        return varIndex;
    }

    /**
     * An invalid expression marks the switch invalid. A disallowed type, for example Boolean,
     * neither in BASIC_TYPES_ALLOWED nor an enum, marks only the expression. Either way it returns
     * false so the case checks are skipped.
     */
    private boolean validExpression(SymbolResolver symbols, ValidationScope scope, Errors errors) {
        expression.validate(symbols, scope);
        if (errors.isInvalid(expression)) {
            errors.markInvalid(this);
            return false;
        }

        if (!BASIC_TYPES_ALLOWED.contains(expression.getType()) &&
                expression.getType().getUnitType() != UnitType.ENUM) {
            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("illegal.switch.expression.type",
                    expression.getType()));
            return false;
        }
        return true;
    }

    /**
     * Asks PolymorphicTypes whether a case type fits the switch expression in the defining type's
     * context. On failure it marks both the when block and the switch.
     */
    private static void validateWhenType(SwitchStatement switchStatement, WhenBlock node, TypeInfo type, Errors errors) {
        boolean canAssign = PolymorphicTypes.isAssignable(switchStatement.getDefiningType(), type,
                switchStatement.expression);
        if (!canAssign) {
            errors.markInvalid(node, I18nSupport.getLabel("invalid.when.expression.type",
                    type, switchStatement.getExpressionType()));
            errors.markInvalid(switchStatement);
        }
    }

    /**
     * Checks a switch on Integer, Long, String or an enum. Case values are collected in a HashSet
     * so repeats are caught by equals. index counts the blocks visited so far so that an else
     * block can check that it is last. Type when blocks are always rejected here.
     */
    private static class WhenValueValidator extends AstVisitor<SymbolScope> {
        private final SwitchStatement switchStatement;
        private final Set<Object> values;
        private int index;

        private WhenValueValidator(SwitchStatement switchStatement) {
            this.switchStatement = switchStatement;
            this.values = new HashSet<>();
            this.index = 0;
        }

        /**
         * Returning true lets the traversal reach the when blocks, whose visitEnd methods do the
         * checks.
         */
        @Override
        public boolean visit(SwitchStatement node, SymbolScope scope) {
            return true;
        }

        @Override
        public void visitEnd(ValueWhenBlock node, SymbolScope scope) {
            // Incremented first, so index is the 1-based position of the current block.
            index++;
            Errors errors = scope.getErrors();
            for (WhenCase whenCase : node.getWhenCases()) {
                validateWhenType(switchStatement, node, whenCase.getType(), errors);

                // add returns false for a value already seen. For example, with when 1 and when 1,
                // 2, the second 1 is reported against the second block.
                boolean unique = values.add(whenCase.getValue());
                if (!unique) {
                    errors.markInvalid(switchStatement);
                    errors.markInvalid(node, I18nSupport.getLabel("not.unique.when.value.or.type", whenCase.getValue()));
                }
            }
        }

        @Override
        public void visitEnd(ElseWhenBlock node, SymbolScope scope) {
            index++;
            // With three blocks and else second, index is 2 while size is 3, so the else is
            // reported. Only the else block is marked, not the switch.
            if (index != switchStatement.whenBlocks.size()) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("when.else.not.last"));
            }
        }

        @Override
        public void visitEnd(TypeWhenBlock node, SymbolScope scope) {
            index++;
            Errors errors = scope.getErrors();
            // Type matching makes no sense on a value switch, so any type when block invalidates
            // both the block and the switch.
            errors.markInvalid(switchStatement);
            errors.markInvalid(node, I18nSupport.getLabel("illegal.when.type", switchStatement.getExpressionType()));
        }
    }

    /**
     * Checks an SObject switch. Types are tracked through equivalence wrappers, so types that
     * TypeInfoEquivalence treats as equal count as duplicates. The only value case allowed is the
     * null literal.
     */
    private static class WhenTypeValidator extends AstVisitor<SymbolScope> {
        private final SwitchStatement switchStatement;
        private final Set<Equivalence.Wrapper<TypeInfo>> types;
        private int index;

        private WhenTypeValidator(SwitchStatement switchStatement) {
            this.switchStatement = switchStatement;
            this.types = new HashSet<>();
            this.index = 0;
        }

        @Override
        public boolean visit(SwitchStatement node, SymbolScope scope) {
            return true;
        }

        @Override
        public void visitEnd(ValueWhenBlock node, SymbolScope scope) {
            index++;
            Errors errors = scope.getErrors();
            for (WhenCase whenCase : node.getWhenCases()) {
                TypeInfo type = whenCase.getType();
                // when null is the one value case allowed; a second null in the switch is a
                // duplicate.
                if (TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.NULL)) {
                    boolean unique = types.add(type.getEquivalenceWrapper());
                    if (!unique) {
                        errors.markInvalid(switchStatement);
                        errors.markInvalid(node, I18nSupport.getLabel("not.unique.when.value.or.type", type));
                    }
                } else if (!errors.isInvalid(node)) {
                    errors.markInvalid(switchStatement);
                    errors.markInvalid(node, I18nSupport.getLabel("illegal.non.when.type"));
                }
            }
        }

        @Override
        public void visitEnd(ElseWhenBlock node, SymbolScope scope) {
            index++;
            if (index != switchStatement.whenBlocks.size()) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("when.else.not.last"));
            }
        }

        @Override
        public void visitEnd(TypeWhenBlock node, SymbolScope scope) {
            index++;
            Errors errors = scope.getErrors();

            // A type equivalent to the expression's own type is reported on the block alone; the
            // assignability and duplicate checks below still run.
            if (TypeInfoEquivalence.isEquivalent(node.getType(), switchStatement.getExpressionType())) {
                errors.markInvalid(node, I18nSupport.
                        getLabel("invalid.already.match.type", node.getType(), switchStatement.getExpressionType()));
            }

            validateWhenType(switchStatement, node, node.getType(), errors);
            // Duplicate detection uses equivalence, as in the value branch above.
            boolean unique = types.add(node.getType().getEquivalenceWrapper());
            if (!unique) {
                errors.markInvalid(switchStatement);
                errors.markInvalid(node, I18nSupport.getLabel("not.unique.when.value.or.type", node.getType()));
            }
        }
    }
}
