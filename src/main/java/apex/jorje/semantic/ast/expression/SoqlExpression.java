package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.Query;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;

/**
 * [SELECT ...]: a SOQL query. Its Apex bind expressions (:x) are its children.
 */
public class SoqlExpression extends Expression {
  private final Query query;
  private final List<Expr> binds;
  private final List<Expression> bindExpressions;
  private PrintContext printed;
  private String text;

  public SoqlExpression(AstNode definingNode, Expr.SoqlExpr expr) {
    super(definingNode, expr.loc);
    this.query = expr.query;
    this.binds = QueryBinds.of(query);
    this.bindExpressions = AstNodes.get().createExpressions(this, binds);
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

  /**
   * A list of the queried SObject (of AggregateResult when aggregating) that may also stand for a
   * single row, or Integer for count().
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    if (!ExpressionUtil.validate(symbols, scope, bindExpressions)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    String error = symbols.getQueryValidator().validateSoql(symbols, scope, this);
    if (error != null) {
      scope.getErrors().markInvalid(this, error);
      return;
    }
    printed = PrintContexts.standard();
    text = PrinterUtil.get().getFactory().queryPrinter().print(query, printed);
    if (printed.isCountQuery()) {
      setType(TypeInfos.INTEGER);
      return;
    }
    String name = PrinterUtil.get().getFactory().fieldIdentifierPrinter()
        .print(query.from.exprs.get(0).table, PrintContexts.empty());
    TypeInfo row = printed.isAggregate()
        ? symbols.getSymbolProvider().getAggregateResultType(getDefiningType())
        : symbols.getSymbolProvider().getSObjectType(getDefiningType(), name);
    if (row == null && !printed.isAggregate()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unresolved.type", name));
      return;
    }
    setType(QueryBinds.resultList(symbols, row == null ? TypeInfos.SOBJECT : row));
  }

  @Override
  public void emit(Emitter emitter) {
    QueryBinds.emit(emitter, this, text, printed, binds, bindExpressions, DatabaseEmitMethods.QUERY);
  }

  public Query getQuery() {
    return query;
  }
}
