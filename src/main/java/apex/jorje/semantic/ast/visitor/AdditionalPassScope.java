package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

/**
 * The scope of the caller's optional extra validation pass over a code unit: the visitor reports
 * its findings to the unit's errors.
 */
public class AdditionalPassScope extends Scope {
    private final Errors errors;

    public AdditionalPassScope(Errors errors) {
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }
}
