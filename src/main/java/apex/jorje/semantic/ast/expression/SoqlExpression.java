package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.Query;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * [SELECT ...]: a SOQL query. Its Apex bind expressions (:x) are its children.
 */
public class SoqlExpression extends Expression {
  private final Query query;
  private final List<Expression> bindExpressions;

  public SoqlExpression(AstNode definingNode, Expr.SoqlExpr expr) {
    super(definingNode, expr.loc);
    this.query = expr.query;
    this.bindExpressions = AstNodes.get().createExpressions(this, QueryBinds.of(query));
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
        "TODO: validate the bind expressions, check the query with "
            + "symbols.getQueryValidator().validateSoql and set the type (the list of the queried SObject type, or Integer for count())");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the query text and the bind values and call the query runtime, "
            + "leaving the result converted to the type");
  }

  public Query getQuery() {
    return query;
  }
}
