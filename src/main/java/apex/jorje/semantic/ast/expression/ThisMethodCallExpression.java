/*
 * this(args): a call to another constructor of the same type. The called type is the defining type
 * itself, so this step never reports an error, and ConstructorCallExpression does the rest.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * this(args): the call of another constructor of the type, first in a constructor body.
 */
public class ThisMethodCallExpression extends ConstructorCallExpression {
  public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr expr) {
    super(definingNode, expr.loc, "this", expr.inputParameters);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      traverseParameters(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  TypeInfo getCalledType(ValidationScope scope) {
    // This is never null, unlike the supertype a super call looks up.
    return getDefiningType();
  }
}
