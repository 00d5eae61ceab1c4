/*
 * Base for compilation unit nodes, holding the CompilationOutput that a subclass stores with
 * setOutput, normally while emitting. The constructor and setOutput are package-private, so only
 * this package can subclass it or set the output. INVALID is a shared placeholder unit.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;

public abstract class Compilation implements AstNode {
  /**
   * Traversal and emission do nothing; validation marks the placeholder invalid, and its defining
   * type is an unresolved type named by a localized label.
   */
  public static final Compilation INVALID = new Compilation() {
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
      scope.getErrors().markInvalid(this);
    }

    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public TypeInfo getDefiningType() {
      return UnresolvedTypeInfoFactory.create(I18nSupport.getLabel("invalid.unit"));
    }

    @Override
    public String toString() {
      return "Invalid Compilation";
    }
  };

  private CompilationOutput output = null;

  Compilation() {
  }

  public CompilationOutput getOutput() {
    // Callers must read the output only after it has been set; with assertions disabled this
    // returns null instead of failing.
    assert output != null : "output is not set";
    return output;
  }

  void setOutput(CompilationOutput output) {
    this.output = output;
  }
}
