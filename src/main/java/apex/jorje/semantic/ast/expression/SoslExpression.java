package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.sosl.Search;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * [FIND ...]: a SOSL search. Its Apex bind expressions (:x) are its children.
 */
public class SoslExpression extends Expression {
  private final Search search;
  private final List<Expression> bindExpressions;

  public SoslExpression(AstNode definingNode, Expr.SoslExpr expr) {
    super(definingNode, expr.loc);
    this.search = expr.search;
    this.bindExpressions = AstNodes.get().createExpressions(this, QueryBinds.of(search));
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (Expression bind : bindExpressions) {
        bind.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the bind expressions, check the search with "
            + "symbols.getQueryValidator().validateSosl and set the type (a list of SObject lists)");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the search text and the bind values and call the search runtime, "
            + "leaving the result list");
  }

  public Search getSearch() {
    return search;
  }
}
