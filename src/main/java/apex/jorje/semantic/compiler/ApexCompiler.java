package apex.jorje.semantic.compiler;

import apex.jorje.semantic.compiler.parser.ParserEngine;

import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * Compiles the sources of one input: one code unit per source, taken through every CompilerStage
 * in order. Afterwards each code unit holds its errors, references and emitted output.
 */
public class ApexCompiler {
    private final CompilerInput input;
    private final ParserEngine.HiddenTokenBehavior hiddenTokenBehavior;
    private final ValidationSettings validationSettings;
    private final CompilerContext context;
    private final List<CodeUnit> codeUnits;

    private ApexCompiler(Builder builder) {
        // The context reads the input and the settings, so they are set first.
        this.input = builder.input;
        this.hiddenTokenBehavior = builder.hiddenTokenBehavior;
        this.validationSettings = builder.validationSettings;
        this.context = new CompilerContext(this);
        this.codeUnits = input.getSourceFiles().stream()
            .map(source -> new CodeUnit(source, input.getType()))
            .collect(MoreLists.toImmutableList());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Runs the stages from PARSE to EMIT over all code units, each stage over every unit before the
     * next stage starts, telling the progress callback (when there is one) as each stage starts.
     * With BREAK_ON_FIRST_ERROR it stops after the first stage that leaves an error; in any case
     * nothing is emitted while a unit has errors. Once references are known, an error-free unit
     * that refers to a unit with errors gets a DependentTypeException for it (see propagateErrors);
     * a stop after validation still works out the references for that.
     */
    public void compile() {
        for (CompilerStage stage = CompilerStage.WAITING.getNext(); stage != null; stage = stage.getNext()) {
            if (stage == CompilerStage.EMIT && hasErrors()) {
                return;
            }
            run(stage);
            if (stage == CompilerStage.REFERENCES) {
                propagateErrors();
            }
            if (hasErrors()
                && validationSettings.getValidationBehavior() == ValidationSettings.ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                if (stage == CompilerStage.VALIDATE || stage == CompilerStage.ADDITIONAL_VALIDATE) {
                    run(CompilerStage.REFERENCES);
                    propagateErrors();
                }
                return;
            }
        }
    }

    private void run(CompilerStage stage) {
        if (context.getCompilerProgressCallback() != null) {
            context.getCompilerProgressCallback().stageStarted(stage, codeUnits.size());
        }
        for (CodeUnit codeUnit : codeUnits) {
            stage.getOperation().invoke(context, codeUnit);
        }
    }

    /**
     * Marks invalid, until nothing changes, each error-free unit whose references for error
     * propagation name a unit with errors (or a type inside it): it gets one DependentTypeException
     * wrapping that unit's first error, and its compilation is replaced by an
     * InvalidDependentCompilation.
     */
    private void propagateErrors() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (CodeUnit codeUnit : codeUnits) {
                CodeUnit broken = codeUnit.getErrors().isEmpty() ? findBrokenDependency(codeUnit) : null;
                if (broken != null) {
                    codeUnit.markDependentInvalid(broken);
                    changed = true;
                }
            }
        }
    }

    private CodeUnit findBrokenDependency(CodeUnit codeUnit) {
        for (String name : codeUnit.getReferencesForErrorPropagation()) {
            for (CodeUnit other : codeUnits) {
                String brokenName = other.getErrors().isEmpty() ? null : other.getType().getApexName();
                if (brokenName != null && (name.equalsIgnoreCase(brokenName)
                    || name.regionMatches(true, 0, brokenName + '.', 0, brokenName.length() + 1))) {
                    return other;
                }
            }
        }
        return null;
    }

    private boolean hasErrors() {
        return codeUnits.stream().anyMatch(codeUnit -> !codeUnit.getErrors().isEmpty());
    }

    /**
     * One per source, in the input's order.
     */
    public List<CodeUnit> getCodeUnits() {
        return codeUnits;
    }

    public CompilerInput getInput() {
        return input;
    }

    public ParserEngine.HiddenTokenBehavior getHiddenTokenBehavior() {
        return hiddenTokenBehavior;
    }

    public ValidationSettings getValidationSettings() {
        return validationSettings;
    }

    /**
     * The state shared by the stages; the symbol resolver reads its local contexts from here.
     */
    public CompilerContext getContext() {
        return context;
    }

    /**
     * Defaults: hidden tokens ignored, server compile settings (stop at the first error).
     */
    public static class Builder {
        private CompilerInput input;
        private ParserEngine.HiddenTokenBehavior hiddenTokenBehavior = ParserEngine.HiddenTokenBehavior.IGNORE;
        private ValidationSettings validationSettings = ValidationSettings.getServerCompileSettings();

        private Builder() {
        }

        public ApexCompiler build() {
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilerInput input) {
            this.input = input;
            return this;
        }

        public Builder setHiddenTokenBehavior(ParserEngine.HiddenTokenBehavior hiddenTokenBehavior) {
            this.hiddenTokenBehavior = hiddenTokenBehavior;
            return this;
        }

        public Builder setValidationSettings(ValidationSettings validationSettings) {
            this.validationSettings = validationSettings;
            return this;
        }
    }
}
