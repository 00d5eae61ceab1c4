/*
 * Bundles the state that the compiler stages read while processing code units. It holds a symbol
 * resolver and an emitter built from the compiler, one visitor instance per traversal stage that
 * is reused for every unit, and settings copied from the compiler at construction. It also keeps a
 * stack of local scopes: the variables, static-context and field-context accessors push a fresh
 * LocalContext if the stack is empty and otherwise read its top entry. Code that pushes or pops
 * through getLocalContexts therefore decides which scope those accessors return.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.MemberResolveVisitor;
import apex.jorje.semantic.ast.visitor.ParentVisitor;
import apex.jorje.semantic.ast.visitor.PostTypeResolveVisitor;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.sfdc.CompilerProgressCallback;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.StandardLocalVariableTable;
import apex.jorje.semantic.symbol.resolver.FieldContext;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.resolver.StaticContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.Queues;

import java.util.Deque;

public class CompilerContext {
    private final SymbolResolver symbols;
    private final Emitter emitter;
    private final ParentVisitor parentVisitor;
    private final MemberResolveVisitor memberResolveVisitor;
    private final PostTypeResolveVisitor postTypeResolveVisitor;
    private final Deque<LocalContext> localContexts;
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;
    private final ParserEngine.HiddenTokenBehavior hiddenTokenBehavior;
    private final ValidationSettings validationSettings;
    private final CompilerProgressCallback compilerProgressCallback;

    /**
     * Every value is fetched from the compiler once, here, so values the compiler would return
     * later are not picked up by this context.
     */
    CompilerContext(ApexCompiler compiler) {
        this.symbols = new StandardSymbolResolver(compiler);
        this.emitter = new Emitter(compiler.getInput().getAccessEvaluator());

        // The operations in CompilerOperations fetch these same three objects for each code unit,
        // so one visitor instance handles every unit traversed with this context.
        this.parentVisitor = new ParentVisitor();
        this.memberResolveVisitor = new MemberResolveVisitor();
        this.postTypeResolveVisitor = new PostTypeResolveVisitor();

        // The deque is used as a stack: push adds at the head, and peek reads the most recently
        // pushed context.
        this.localContexts = Queues.newArrayDeque();
        // This may be null; AdditionalValidateOperation checks for that and skips its pass.
        this.additionalPassVisitor = compiler.getInput().getAdditionalPassVisitor();

        this.hiddenTokenBehavior = compiler.getHiddenTokenBehavior();
        this.validationSettings = compiler.getValidationSettings();

        this.compilerProgressCallback = compiler.getInput().getCompilerProgressCallback();
    }

    public SymbolResolver getSymbolResolver() {
        return symbols;
    }

    Emitter getEmitter() {
        return emitter;
    }

    ParentVisitor getParentVisitor() {
        return parentVisitor;
    }

    MemberResolveVisitor getMemberResolveVisitor() {
        return memberResolveVisitor;
    }

    PostTypeResolveVisitor getPostTypeResolveVisitor() {
        return postTypeResolveVisitor;
    }

    Deque<LocalContext> getLocalContexts() {
        return localContexts;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }

    public LocalVariableTable variables() {
        ensureLocalContext();
        // The returned table belongs to the topmost context, so pushing a new LocalContext
        // switches every later lookup to its fresh table.
        return localContexts.peek().variables;
    }

    public StaticContext staticContext() {
        ensureLocalContext();
        return localContexts.peek().staticContext;
    }

    public FieldContext fieldContext() {
        ensureLocalContext();
        return localContexts.peek().fieldContext;
    }

    /**
     * Only the first call on an empty stack creates a context; nothing here pops it, so later
     * calls keep reusing the same one until other code changes the stack.
     */
    private void ensureLocalContext() {
        if (localContexts.isEmpty()) {
            localContexts.push(new LocalContext());
        }
    }

    ParserEngine.HiddenTokenBehavior getHiddenTokensBehavior() {
        return hiddenTokenBehavior;
    }

    ValidationSettings getValidationSettings() {
        return validationSettings;
    }

    public CompilerProgressCallback getCompilerProgressCallback() {
        return compilerProgressCallback;
    }

    /**
     * Each LocalContext creates its own variable table, static context and field context together,
     * so pushing one replaces all three at once.
     */
    static class LocalContext {
        private final LocalVariableTable variables;
        private final StaticContext staticContext;
        private final FieldContext fieldContext;

        LocalContext() {
            this.variables = new StandardLocalVariableTable();
            this.staticContext = new StaticContext();
            this.fieldContext = new FieldContext();
        }
    }
}
