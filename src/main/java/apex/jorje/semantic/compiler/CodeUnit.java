package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.InvalidDependentCompilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.exception.DependentTypeException;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Set;

/**
 * One source being compiled: its syntax tree turned into a Compilation, its errors, and after the
 * later stages its references and emitted output.
 */
public class CodeUnit {
    private final SourceFile source;
    private final ParserEngine.Type type;
    private final Errors errors = Errors.createErrors();
    private Compilation compilation;
    private List<ExternalDependency> references;
    private Set<String> referencesForErrorPropagation;

    CodeUnit(SourceFile source, ParserEngine.Type type) {
        this.source = source;
        this.type = type;
    }

    /**
     * Records the lexer and parser errors and builds the unit's Compilation (an AnonymousClass for
     * an anonymous block). A unit that parsed with errors, or to no valid unit, becomes
     * Compilation.INVALID.
     */
    void parse(ParserEngine.HiddenTokenBehavior hiddenTokenBehavior) {
        ParserOutput output = ParserEngine.get(type).parse(source, hiddenTokenBehavior);
        errors.addAll(output.getInternalErrors());
        errors.addAll(output.getParseErrors());
        compilation = !errors.isEmpty() || output.getUnit() == null
            ? Compilation.INVALID
            : AstNodes.get().create(errors, source, output.getUnit());
    }

    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        compilation.traverse(visitor, scope);
    }

    void validate(SymbolResolver symbols, ValidationSettings settings) {
        compilation.validate(symbols, new ValidationScope(symbols, errors, settings));
    }

    void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        compilation.traverse(visitor, new AdditionalPassScope(errors));
    }

    void emit(Emitter emitter) {
        compilation.emit(emitter);
    }

    /**
     * Records that the unit refers to dependency, a unit with errors: the unit gets a
     * DependentTypeException wrapping dependency's first error (the chain label when that is one
     * too) and stands for its type only from now on.
     */
    void markDependentInvalid(CodeUnit dependency) {
        errors.markInvalid(DependentTypeException.createDependentTypeException(
            dependency.errors.getFirst(), dependency.getType().getApexName(), true));
        compilation = new InvalidDependentCompilation(getType());
    }

    /**
     * The type of the unit's top-level compilation; available once the unit is parsed.
     */
    public TypeInfo getType() {
        return compilation.getDefiningType();
    }

    public Errors getErrors() {
        return errors;
    }

    /**
     * The emitted class with its inner classes; available after EMIT.
     */
    public CompilationOutput getOutput() {
        return compilation.getOutput();
    }

    /**
     * Empty for units with errors or not sourced from user code; available after REFERENCES.
     */
    public List<ExternalDependency> getReferences() {
        return references;
    }

    void setReferences(List<ExternalDependency> references) {
        this.references = references;
    }

    public Set<String> getReferencesForErrorPropagation() {
        return referencesForErrorPropagation;
    }

    void setReferencesForErrorPropagation(Set<String> referencesForErrorPropagation) {
        this.referencesForErrorPropagation = referencesForErrorPropagation;
    }
}
