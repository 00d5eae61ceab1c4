package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Stand-in compilation for a unit that depends on invalid units. It only reports its type;
 * traversal, validation and emission do nothing.
 */
public class InvalidDependentCompilation extends Compilation {

  private final TypeInfo type;

  /**
   * emit never calls setOutput, so getOutput has no output to return for this unit.
   */
  public InvalidDependentCompilation(TypeInfo type) {
    this.type = type;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
  }

  @Override
  public void emit(Emitter emitter) {
  }

  @Override
  public TypeInfo getDefiningType() {
    return type;
  }
}
