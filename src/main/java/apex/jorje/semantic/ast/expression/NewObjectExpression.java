package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * new T(args): a constructor call.
 */
public class NewObjectExpression extends Expression {
  private final TypeRef typeRef;
  private final List<Expression> inputParameters;

  public NewObjectExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewStandard creator) {
    super(definingNode, expr.loc);
    this.typeRef = creator.type;
    this.inputParameters =
        AstNodes.get().createExpressions(this, creator.inputParameters);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (Expression parameter : inputParameters) {
        parameter.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: resolve typeRef (resolved, visible, instantiable: not abstract, interface "
            + "or enum), validate the arguments and look up a visible constructor for their "
            + "types; the type is the resolved type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the type, DUP, emit the arguments converted to the parameter types and"
            + " INVOKESPECIAL the constructor; POP when top level");
  }
}
