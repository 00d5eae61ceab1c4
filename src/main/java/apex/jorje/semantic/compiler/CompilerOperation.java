/*
 * One compiler step, applied to a single code unit with shared context.
 */
package apex.jorje.semantic.compiler;

public interface CompilerOperation {
    void invoke(CompilerContext context, CodeUnit codeUnit);
}
