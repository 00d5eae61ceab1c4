/*
 * A SOQL query node. Its binds are traversed as children, it is checked by the resolver's query
 * validator, printed by the query printer and typed by getResultType; QueryExpression fixes that
 * order and runs the query through DatabaseEmitMethods.QUERY.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.semantic.ast.AstNode;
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

/**
 * [SELECT ...]: a SOQL query.
 */
public class SoqlExpression extends QueryExpression {
  private final Query query;

  public SoqlExpression(AstNode definingNode, Expr.SoqlExpr expr) {
    // QueryBinds.of collects the bind expressions of the query, which become this node's children.
    super(definingNode, expr.loc, QueryBinds.of(expr.query), DatabaseEmitMethods.QUERY);
    this.query = expr.query;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      traverseBinds(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  String check(SymbolResolver symbols, ValidationScope scope) {
    return symbols.getQueryValidator().validateSoql(symbols, scope, this);
  }

  @Override
  String print(PrintContext printed) {
    return PrinterUtil.get().getFactory().queryPrinter().print(query, printed);
  }

  /**
   * A list of the queried SObject (of AggregateResult when aggregating) that may also stand for a
   * single row, or Integer for count().
   */
  @Override
  TypeInfo getResultType(SymbolResolver symbols, ValidationScope scope, PrintContext printed) {
    // A count query is typed Integer before any table lookup.
    if (printed.isCountQuery()) {
      return TypeInfos.INTEGER;
    }
    // Only the first FROM entry decides the row type.
    FieldIdentifier table = query.from.exprs.get(0).table;
    // An empty context prints the table name on its own and leaves the query's bind list in
    // printed untouched.
    String name = PrinterUtil.get().getFactory().fieldIdentifierPrinter().print(table, PrintContexts.empty());
    TypeInfo row = printed.isAggregate()
        ? symbols.getSymbolProvider().getAggregateResultType(getDefiningType())
        : symbols.getSymbolProvider().getSObjectType(getDefiningType(), name);
    // A missing table is an error only for a plain query; an aggregate has no table row type to
    // find.
    if (row == null && !printed.isAggregate()) {
      scope.getErrors().markInvalid(this, table.getLoc(), I18nSupport.getLabel("invalid.unresolved.type", name));
      return null;
    }
    // A null row can only reach this line from an aggregate, and then SObject rows are used.
    return QueryBinds.resultList(symbols, row == null ? TypeInfos.SOBJECT : row);
  }

  public Query getQuery() {
    return query;
  }
}
