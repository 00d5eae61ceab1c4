/*
 * A SOSL search node that follows QueryExpression's flow: the resolver's SOSL check, the search
 * printer for its text, and DatabaseEmitMethods.SEARCH to run it.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.sosl.Search;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

/**
 * [FIND ...]: a SOSL search.
 */
public class SoslExpression extends QueryExpression {
  private final Search search;

  public SoslExpression(AstNode definingNode, Expr.SoslExpr expr) {
    // The search's bind expressions become this node's children.
    super(definingNode, expr.loc, QueryBinds.of(expr.search), DatabaseEmitMethods.SEARCH);
    this.search = expr.search;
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
    return symbols.getQueryValidator().validateSosl(symbols, scope, this);
  }

  @Override
  String print(PrintContext printed) {
    return PrinterUtil.get().getFactory().searchPrinter().print(search, printed);
  }

  /**
   * One list of rows per returned SObject type.
   */
  @Override
  TypeInfo getResultType(SymbolResolver symbols, ValidationScope scope, PrintContext printed) {
    // The type is List<List<SObject>> whatever the search returns. It is never null, so once check
    // passes the node always gets a type; printed and scope are not used.
    return GenericTypeInfoFactory.createList(
        symbols, GenericTypeInfoFactory.createList(symbols, TypeInfos.SOBJECT));
  }

  public Search getSearch() {
    return search;
  }
}
