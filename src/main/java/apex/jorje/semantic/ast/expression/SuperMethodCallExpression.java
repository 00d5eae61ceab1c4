/*
 * super(args): ConstructorCallExpression performs the call, and this class supplies the keyword
 * and the called type, which is the defining type's supertype.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * super(args): the call of a parent constructor, first in a constructor body.
 */
public class SuperMethodCallExpression extends ConstructorCallExpression {
  public SuperMethodCallExpression(AstNode definingNode, Expr.SuperMethodCallExpr expr) {
    super(definingNode, expr.loc, "super", expr.inputParameters);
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
    TypeInfo type = getDefiningType().parents().superType();
    // With no supertype the node is marked invalid and null is returned, so the caller must handle
    // a null type.
    if (type == null) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", getDefiningType()));
    }
    return type;
  }
}
