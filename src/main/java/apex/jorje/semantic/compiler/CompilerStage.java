/*
 * Lists the compiler stages in the order they run: getPrevious and getNext step by ordinal, so
 * reordering the constants changes the pipeline. Every stage except WAITING carries the operation
 * that performs it.
 */
package apex.jorje.semantic.compiler;

public enum CompilerStage {
    // Not currently working on anything
    WAITING,

    // Parsing, creation of ASTs
    PARSE(new CompilerOperations.ParseOperation()),

    // Symbol discovery
    SYMBOLS(new CompilerOperations.SymbolsOperation()),

    PARENT(new CompilerOperations.ParentOperation()),

    // Member resolution
    MEMBER_RESOLVE(new CompilerOperations.MemberResolveOperation()),

    POST_TYPE_RESOLVE(new CompilerOperations.PostTypeResolveOperation()),

    // Validation
    VALIDATE(new CompilerOperations.ValidateOperation()),

    ADDITIONAL_VALIDATE(new CompilerOperations.AdditionalValidateOperation()),

    REFERENCES(new CompilerOperations.ReferencesOperation()),

    // Bytecode Generation
    EMIT(new CompilerOperations.EmitOperation());

    private final CompilerOperation operation;

    /**
     * Only WAITING uses this constructor, so it is the one stage with a null operation.
     */
    CompilerStage() {
        this(null);
    }

    CompilerStage(CompilerOperation operation) {
        this.operation = operation;
    }

    CompilerOperation getOperation() {
        // Asking WAITING for its operation trips this assertion when assertions are enabled, and
        // returns null otherwise.
        assert operation != null : "trying to operate a stage with no operation: " + this;
        return operation;
    }

    CompilerStage getPrevious() {
        final int targetOrdinal = ordinal() - 1;
        // WAITING has ordinal 0, so it has no previous stage; with assertions off, its target of
        // -1 throws ArrayIndexOutOfBoundsException on the next line.
        assert targetOrdinal >= 0;
        return CompilerStage.values()[targetOrdinal];
    }

    CompilerStage getNext() {
        final int targetOrdinal = ordinal() + 1;

        // Past the last stage there is no next stage
        if (targetOrdinal >= CompilerStage.values().length) {
            return null;
        }
        return CompilerStage.values()[targetOrdinal];
    }
}
