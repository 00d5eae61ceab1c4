package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.sosl.Search;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;

/**
 * [FIND ...]: a SOSL search. Its Apex bind expressions (:x) are its children.
 */
public class SoslExpression extends Expression {
  private final Search search;
  private final List<Expr> binds;
  private final List<Expression> bindExpressions;
  private PrintContext printed;
  private String text;

  public SoslExpression(AstNode definingNode, Expr.SoslExpr expr) {
    super(definingNode, expr.loc);
    this.search = expr.search;
    this.binds = QueryBinds.of(search);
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
   * One list of rows per returned SObject type.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    if (!ExpressionUtil.validate(symbols, scope, bindExpressions)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    String error = symbols.getQueryValidator().validateSosl(symbols, scope, this);
    if (error != null) {
      scope.getErrors().markInvalid(this, error);
      return;
    }
    printed = PrintContexts.standard();
    text = PrinterUtil.get().getFactory().searchPrinter().print(search, printed);
    setType(GenericTypeInfoFactory.createList(
        symbols, GenericTypeInfoFactory.createList(symbols, TypeInfos.SOBJECT)));
  }

  @Override
  public void emit(Emitter emitter) {
    QueryBinds.emit(emitter, this, text, printed, binds, bindExpressions, DatabaseEmitMethods.SEARCH);
  }

  public Search getSearch() {
    return search;
  }
}
