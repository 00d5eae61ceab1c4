package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Optional;

/**
 * A method call, optionally qualified by a dotted expression or leading names (a.b.m(args),
 * x?.m(args)). The last name is the method; the rest forms the reference.
 */
public class MethodCallExpression extends Expression implements ShortCircuitable {
  private final ReferenceContext reference;
  private final Identifier name;
  private final List<Expression> inputParameters;
  private final LazyLabel shortCircuitLabel;
  private Optional<MethodInfo> method = Optional.empty();

  public MethodCallExpression(AstNode definingNode, Expr.MethodCallExpr expr) {
    super(definingNode, expr.loc);
    this.name = Iterables.getLast(expr.names);
    this.reference =
        ReferenceExpression.create(
            this,
            ReferenceType.METHOD,
            expr.dottedExpr,
            expr.isSafeNav,
            MoreLists.removeLast(expr.names),
            name);
    this.inputParameters = AstNodes.get().createExpressions(this, expr.inputParameters);
    this.shortCircuitLabel = new LazyLabel();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      reference.getExpression().traverse(visitor, scope);
      for (Expression parameter : inputParameters) {
        parameter.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the reference and the arguments, look the method up "
            + "(symbols.lookupMethodInfo with the reference context and type and the argument "
            + "types), check its visibility and context, run its BuiltInMethodValidator, set "
            + "method and the return type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the reference (or ALOAD 0 / the static target), the arguments "
            + "converted to the parameter types and the invoke, then the short-circuit label; "
            + "POP a non-void result when top level");
  }

  /**
   * Empty until validate has found the method.
   */
  public Optional<MethodInfo> getMethod() {
    return method;
  }

  public ReferenceContext getReferenceContext() {
    return reference;
  }

  public List<Expression> getInputParameters() {
    return inputParameters;
  }

  public String getMethodName() {
    return name.getValue();
  }

  /**
   * The type the method is looked up in.
   */
  public TypeInfo getReferenceType() {
    return reference.getType(this);
  }

  @Override
  public LazyLabel getShortCircuitLabel() {
    return shortCircuitLabel;
  }
}
