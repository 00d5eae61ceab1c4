/*
 * Represents a sequence of statements as one AST node, built through the Builder from a single
 * statement or from a parser statement. Construction works out whether the block came from braces,
 * whether it is returnable, and whether it is an unbracketed if branch. traverse and validate push
 * the block on the scope around its children, and validate then applies an unreachable-statement
 * check chosen by version. Emission can be split: emitFirstStatement writes statement zero ahead
 * of time, and emit continues from the next index.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BooleanScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class BlockStatement extends Statement {
    private final List<Statement> statements;
    private final Location loc;
    private final LocalVariableScope locals;
    private final boolean isBracketed;
    private final boolean isNotUnbracketedIf;

    /**
     * Index of the first statement that emit still writes; emitFirstStatement moves it from 0 to
     * 1.
     */
    private int indexToStartEmitStatements = 0;

    /**
     * Sets the scope flag when the traversal ends an if block or an if-else block, which tells
     * whether the defining node is such a construct.
     */
    private static final AstVisitor<BooleanScope> INSIDE_IF_ELSE_BLOCK = new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(IfBlockStatement node, BooleanScope scope) {
            scope.setValue(true);
        }

        @Override
        public void visitEnd(IfElseBlockStatement node, BooleanScope scope) {
            scope.setValue(true);
        }
    };


    private BlockStatement(Builder builder) {
        super(builder.definingNode);
        this.loc = builder.loc;
        // Statements are produced here so they get this block as their parent. This must come
        // before isBracketed is read, because the builder's default case clears that flag while
        // the function runs.
        this.statements = builder.statements.apply(this);
        this.isBracketed = builder.isBracketed;
        this.locals = new LocalVariableScope();
        // True when the block is bracketed, when it has no defining node, or when the if/else
        // visitor leaves the flag false for its defining node.
        this.isNotUnbracketedIf = isBracketed ||
                                  builder.definingNode == null ||
                                  !BooleanScope.evaluate(builder.definingNode, INSIDE_IF_ELSE_BLOCK, false);

        if (MoreIterables.ensureAny(statements, Statement::isReturnable)) {
            setReturnable();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private static interface UnreachableStatementChecker {
        void check(ValidationScope scope, BlockStatement node);
    }

    private static class AsGoodAsJava implements UnreachableStatementChecker {
        private static final AsGoodAsJava INSTANCE = new AsGoodAsJava();

        @Override
        public void check(ValidationScope scope, BlockStatement block) {
            List<Statement> statements = block.statements;

            // Only the statement right after the first returnable one is marked: for [a, return,
            // b, c], only b gets the error. The loop stops at size - 1, so a trailing returnable
            // statement marks nothing.
            for (int i = 0; i < statements.size() - 1; i++) {
                if (statements.get(i).isReturnable()) {
                    scope.getErrors().markInvalid(statements.get(i + 1), I18nSupport.getLabel("unreachable.statement"));
                    break;
                }
            }
        }
    }

    private static class OldAndBusted implements UnreachableStatementChecker {
        private static final OldAndBusted INSTANCE = new OldAndBusted();

        @Override
        public void check(ValidationScope scope, BlockStatement block) {
            // Acts only on a top-level block inside a method with a non-void return type. It marks
            // the last statement when StatementUtil reports that statement as not returnable.
            if (scope.isTopLevelBlock()) {
                if (!scope.isOutsideMethod() &&
                    MethodUtil.returnsNonVoid(scope.getMethod())) {
                    if (!StatementUtil.isLastStatementReturnable(block)) {
                        scope.getErrors().markInvalid(Iterables.getLast(block.statements),
                                      I18nSupport.getLabel("unreachable.statement"));
                    }
                }
            }
        }
    }

    private static class Noop implements UnreachableStatementChecker {
        private static final Noop INSTANCE = new Noop();

        @Override
        public void check(ValidationScope scope, BlockStatement node) {
            return;
        }
    }


    /**
     * Versions up to V146 skip the check. Later versions up to COMPILER_RELEASE use OldAndBusted,
     * but only when the block itself is returnable. Anything newer uses AsGoodAsJava.
     */
    private static UnreachableStatementChecker createUnreachableStatementChecker(Statement node) {
        Version version = VersionUtil.get(node);
        if (version.isLessThanOrEqual(Version.COMPILER_RELEASE)) {
            if (version.isLessThanOrEqual(Version.V146)) {
                return Noop.INSTANCE;
            } else {
                if (node.isReturnable()) {
                    return OldAndBusted.INSTANCE;
                }
                return Noop.INSTANCE;
            }
        } else {
            return AsGoodAsJava.INSTANCE;
        }
    }


    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);

        try {
            if (visitor.visit(this, scope)) {
                for (Statement statement : statements) {
                    statement.traverse(visitor, scope);
                }
            }

            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);
                scope.incrementBlock();
            }

            // The checker runs after every statement is validated, so it sees their returnable
            // state. The block is then marked invalid if its statements are.
            createUnreachableStatementChecker(this).check(scope, this);
            if (scope.getErrors().isInvalid(statements)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Only bracketed blocks emit a statement-executed marker at their location. Its second
        // argument is true when emitFirstStatement has already consumed every statement, as with a
        // one-statement block.
        if (isBracketed) {
            // if we have skipped elements in this, we modified the block statement and therefore we are not
            // a true unbracketed block that is derived from the source.
            emitter.emitStatementExecuted(loc, indexToStartEmitStatements == statements.size(), false);
        }

        // Starts after any statement that emitFirstStatement already wrote.
        for (int i = indexToStartEmitStatements; i < statements.size(); ++i) {
            statements.get(i).emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Must be called at most once, before emit, on a non-empty block. An empty list fails the
     * index precondition with an exception.
     */
    void emitFirstStatement(Emitter emitter) {
        assert indexToStartEmitStatements == 0 : "already emitted first statement!";
        Preconditions.checkElementIndex(0, statements.size());
        statements.get(0).emit(emitter);
        indexToStartEmitStatements = 1;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }


    public boolean isNotUnbracketedIf() {
        return isNotUnbracketedIf;
    }

    public static class Builder {
        /**
         * Deferred so the statements can be created with the finished block as their parent node.
         */
        private Function<AstNode, List<Statement>> statements;
        private Location loc;
        private AstNode definingNode;
        /**
         * Defaults to true. setStatement clears it, and setStmnt clears it for any parser
         * statement other than a brace block.
         */
        private boolean isBracketed = true;

        private Builder() {
        }

        public Builder setStatement(Statement statement) {
            // Each builder accepts one statement source, and a second setter call trips the
            // assertion when assertions are enabled.
            assert statements == null: "statements already set";
            this.loc = statement.getLoc();
            this.statements = node -> ImmutableList.of(statement);
            this.isBracketed = false;
            return this;
        }

        /**
         * If stmnt is nil then an executed statement is added to denote a phantom block.
         */
        public Builder setStmnt(Optional<Stmnt> optionalStmnt) {
            assert statements == null: "statements already set";
            // A null or empty optional yields a phantom block holding one executed-statement
            // marker at the defining node's location. setDefiningNode must therefore already have
            // been called.
            if (optionalStmnt != null && optionalStmnt.isPresent()) {
                return setStmnt(optionalStmnt.get());
            } else {
                // Phantom Block
                return setStatement(StatementExecuted.createReal(definingNode, definingNode.getLoc(), true, false));
            }
        }

        public Builder setStmnt(Stmnt astStmnt) {
            assert statements == null: "statements already set";
            this.loc = Locations.from(astStmnt);
            // A null parser statement yields an empty list. A brace block expands to its inner
            // statements and stays bracketed, and anything else becomes a single child with the
            // block marked unbracketed.
            this.statements = astStmnt == null ?
                node -> ImmutableList.of() :
                node -> astStmnt.match(new Stmnt.MatchBlockWithDefault<List<Statement>>() {
                    @Override
                    public List<Statement> _case(Stmnt.BlockStmnt blockStmnt) {
                        return AstNodes.get().createStatements(node, blockStmnt.stmnts);
                    }

                    @Override
                    protected List<Statement> _default(Stmnt astStmnt) {
                        isBracketed = false;
                        return ImmutableList.of(AstNodes.get().create(node, astStmnt));
                    }
                });
            return this;
        }

        public Builder setDefiningNode(AstNode definingNode) {
            this.definingNode = definingNode;
            return this;
        }

        public BlockStatement build() {
            return new BlockStatement(this);
        }
    }
}
