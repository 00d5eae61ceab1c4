package apex.jorje.semantic.ast.modifier.rule;

/**
 * A check that a modifier or annotation runs on the method, field or type that carries it.
 * Errors go through the context.
 */
public interface AnnotationContextRule {
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
