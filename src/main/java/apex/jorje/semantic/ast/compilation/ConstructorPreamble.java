/*
 * Holds the class statements as given and pushes itself onto the scope around them in both
 * traverse and validate, popping in finally so the scope stays balanced when a statement throws.
 * Each statement is validated in turn, and an invalid one does not stop the rest.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * Groups class statements that are traversed and validated as a unit; it emits nothing itself.
 */
public class ConstructorPreamble extends Statement {
  private final List<Statement> classStatements;

  public ConstructorPreamble(AstNode definingNode, List<Statement> classStatements) {
    super(definingNode);
    this.classStatements = classStatements;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    scope.push(this);

    try {
      for (Statement statement : classStatements) {
        statement.traverse(visitor, scope);
      }
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);

    try {
      for (Statement statement : classStatements) {
        statement.validate(symbols, scope);
      }
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // Nothing to emit.
  }
}
