package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * (type) expr.
 */
public class CastExpression extends Expression {
  private final TypeRef typeRef;
  private final Expression expression;

  public CastExpression(AstNode definingNode, Expr.CastExpr expr) {
    super(definingNode, expr.loc);
    this.typeRef = expr.type;
    this.expression = AstNodes.get().create(this, expr.expr);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the operand and resolve typeRef (visible, resolved); the cast "
            + "must be possible either way (Distance); the type is the resolved type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the operand and the conversion or CHECKCAST to the type");
  }
}
