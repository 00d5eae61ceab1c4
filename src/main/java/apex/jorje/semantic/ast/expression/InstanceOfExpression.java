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
 * expr instanceof type.
 */
public class InstanceOfExpression extends Expression {
  private final Expression expression;
  private final TypeRef typeRef;

  public InstanceOfExpression(AstNode definingNode, Expr.InstanceOf expr) {
    super(definingNode, expr.loc);
    this.expression = AstNodes.get().create(this, expr.expr);
    this.typeRef = expr.type;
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
        "TODO: validate the operand and resolve typeRef; an error when the operand can "
            + "never be of that type; the type is Boolean");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the operand, INSTANCEOF the type and box the result");
  }
}
