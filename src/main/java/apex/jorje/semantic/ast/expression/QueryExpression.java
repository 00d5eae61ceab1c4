package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrintContexts;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * A SOQL query or SOSL search. Its Apex bind expressions (:x), values of any type but void, are its
 * children; it runs through the runtime as its printed text, with each bind set by the name the
 * printer gave it.
 */
abstract class QueryExpression extends Expression {
  private final List<Expr> binds;
  private final List<Expression> bindExpressions;
  private final AsmMethod run;
  private PrintContext printed;
  private String text;

  QueryExpression(AstNode definingNode, Location loc, List<Expr> binds, AsmMethod run) {
    super(definingNode, loc);
    this.binds = binds;
    this.bindExpressions = AstNodes.get().createExpressions(this, binds);
    this.run = run;
  }

  /**
   * The host's verdict on the query: an error message, or null.
   */
  abstract String check(SymbolResolver symbols, ValidationScope scope);

  /**
   * The query's text, printed into printed.
   */
  abstract String print(PrintContext printed);

  /**
   * The type of the result; null after reporting why there is none.
   */
  abstract TypeInfo getResultType(SymbolResolver symbols, ValidationScope scope, PrintContext printed);

  <T extends Scope> void traverseBinds(AstVisitor<T> visitor, T scope) {
    for (Expression bind : bindExpressions) {
      bind.traverse(visitor, scope);
    }
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    if (!ExpressionUtil.validate(symbols, scope, bindExpressions)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    for (Expression bind : bindExpressions) {
      if (!PolymorphicTypes.isAssignable(getDefiningType(), bind, TypeInfos.OBJECT)) {
        scope.getErrors().markInvalid(this, bind.getLoc(),
            I18nSupport.getLabel("illegal.conversion", bind.getType(), TypeInfos.OBJECT));
        return;
      }
    }
    String error = check(symbols, scope);
    if (error != null) {
      scope.getErrors().markInvalid(this, error);
      return;
    }
    printed = PrintContexts.standard();
    text = print(printed);
    TypeInfo type = getResultType(symbols, scope, printed);
    if (type != null) {
      setType(type);
    }
  }

  /**
   * The text, each bind by name, then the run; the result is cast to the node's type.
   */
  @Override
  public void emit(Emitter emitter) {
    Location loc = getLoc();
    emitter.push(loc, text);
    emitter.emit(loc, DatabaseEmitMethods.CREATE_QUERY);
    for (PrintContext.BindExpr bind : printed.getBindExprs()) {
      emitter.push(loc, bind.name);
      bindExpressions.get(indexOf(bind.expr)).emit(emitter);
      emitter.emit(loc, DatabaseEmitMethods.BIND);
    }
    emitter.emit(loc, run);
    emitter.emitType(loc, Opcodes.CHECKCAST, getType());
  }

  private int indexOf(Expr bind) {
    for (int i = 0; i < binds.size(); i++) {
      if (binds.get(i) == bind) {
        return i;
      }
    }
    throw new IllegalStateException("bind not collected: " + bind);
  }
}
