/*
 * Carries everything one compile is given as a single value object. Callers get a Builder from
 * builder(), call any of its setters in any order, and build() copies the builder's current fields
 * into a new CompilerInput. The getters then hand those fields back unchanged. The source list
 * passes through MoreLists.toImmutableList when set; every other collaborator is stored by
 * reference. A builder may be built more than once, and each result reflects the setters applied
 * up to that call.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.CompilerProgressCallback;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * What a compile is given: the sources, whether they are named units or anonymous blocks, and the
 * host's implementations of the org interfaces.
 */
public class CompilerInput {
    private final List<SourceFile> sourceFiles;
    private final ParserEngine.Type type;
    private final AccessEvaluator accessEvaluator;
    private final SymbolProvider symbolProvider;
    private final QueryValidator queryValidator;
    private final CompilerService compilerService;
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;
    /**
     * Stays null unless the builder was given a callback, so code reading it cannot assume one is
     * present.
     */
    private final CompilerProgressCallback compilerProgressCallback;

    /**
     * Reads each builder field exactly once. Every field here is final, so reassigning a builder
     * field after build() has no effect on this instance.
     */
    private CompilerInput(Builder builder) {
        this.sourceFiles = builder.sourceFiles;
        this.type = builder.type;
        this.accessEvaluator = builder.accessEvaluator;
        this.symbolProvider = builder.symbolProvider;
        this.queryValidator = builder.queryValidator;
        this.compilerService = builder.compilerService;
        this.additionalPassVisitor = builder.additionalPassVisitor;
        this.compilerProgressCallback = builder.compilerProgressCallback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * In the order given; the compiler makes one code unit per source in this order.
     */
    public List<SourceFile> getSourceFiles() {
        return sourceFiles;
    }

    public ParserEngine.Type getType() {
        return type;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public QueryValidator getQueryValidator() {
        return queryValidator;
    }

    public CompilerService getCompilerService() {
        return compilerService;
    }

    /**
     * Null when no additional validation pass is wanted.
     */
    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }

    public CompilerProgressCallback getCompilerProgressCallback() {
        return compilerProgressCallback;
    }

    /**
     * Defaults: no sources, named units, and null for everything else.
     */
    public static class Builder {
        /**
         * Starts as an empty list, so an input built without setSourceFiles has zero sources
         * rather than a null list.
         */
        private List<SourceFile> sourceFiles = ImmutableList.of();
        /**
         * NAMED unless setType replaces it; passing null to setType replaces it with null, since
         * nothing checks the argument.
         */
        private ParserEngine.Type type = ParserEngine.Type.NAMED;
        private AccessEvaluator accessEvaluator;
        private SymbolProvider symbolProvider;
        private QueryValidator queryValidator;
        private CompilerService compilerService;
        private AstVisitor<AdditionalPassScope> additionalPassVisitor;
        private CompilerProgressCallback compilerProgressCallback;

        private Builder() {
        }

        /**
         * Performs no checks: host interfaces left unset come through as null. Calling build()
         * twice yields two separate inputs over the same field values.
         */
        public CompilerInput build() {
            return new CompilerInput(this);
        }

        /**
         * Unlike the other setters, which keep exactly what they are given, this one converts the
         * list through MoreLists.toImmutableList instead of keeping the caller's list.
         */
        public Builder setSourceFiles(List<SourceFile> sourceFiles) {
            this.sourceFiles = MoreLists.toImmutableList(sourceFiles);
            return this;
        }

        /**
         * ANONYMOUS compiles every source as an anonymous block, NAMED as a class, interface, enum
         * or trigger.
         */
        public Builder setType(ParserEngine.Type type) {
            this.type = type;
            return this;
        }

        public Builder setAccessEvaluator(AccessEvaluator accessEvaluator) {
            this.accessEvaluator = accessEvaluator;
            return this;
        }

        public Builder setSymbolProvider(SymbolProvider symbolProvider) {
            this.symbolProvider = symbolProvider;
            return this;
        }

        public Builder setQueryValidator(QueryValidator queryValidator) {
            this.queryValidator = queryValidator;
            return this;
        }

        public Builder setCompilerService(CompilerService compilerService) {
            this.compilerService = compilerService;
            return this;
        }

        /**
         * Leaving this unset keeps the visitor null, which getAdditionalPassVisitor reports as no
         * additional pass.
         */
        public Builder setAdditionalPassVisitor(AstVisitor<AdditionalPassScope> additionalPassVisitor) {
            this.additionalPassVisitor = additionalPassVisitor;
            return this;
        }

        public Builder setCompilerProgressCallback(CompilerProgressCallback compilerProgressCallback) {
            this.compilerProgressCallback = compilerProgressCallback;
            return this;
        }
    }
}
