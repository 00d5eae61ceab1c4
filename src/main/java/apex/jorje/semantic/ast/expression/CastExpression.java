/*
 * Checks and compiles a cast. validate handles the operand first, then resolves the target type,
 * then accepts the cast if the operand's type is assignable to the target or, for a non-scalar
 * operand, if the two types are castable. Only on success does it set the expression's type. emit
 * needs that type: it leaves the operand's value on the stack and lets TypeConversion convert it
 * or check it against the target.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * (type) expr.
 */
public class CastExpression extends Expression {
  /**
   * Stays unresolved until validate looks it up from the defining type.
   */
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
    expression.validate(symbols, scope);
    // Marking this node invalid without a message lets enclosing nodes stop too, while the operand
    // keeps its own error.
    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    TypeInfo type = ExpressionUtil.resolveType(symbols, scope, this, typeRef);
    // resolveType has already reported why, and the type stays null.
    if (type == null) {
      return;
    }
    TypeInfo from = expression.getType();
    // Down the hierarchy, or between an interface and a type whose subtypes may implement it,
    // only from a type that can have subtypes: no narrowing of scalars.
    if (!Distance.get().canAssign(getDefiningType(), from, type)
        && (from.getBasicType().isScalarOrVoid()
            || !PolymorphicTypes.areCastable(getDefiningType(), type, from))) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.conversion", from, type));
      return;
    }
    // Set only here, so a null type after validate means the cast failed.
    setType(type);
  }

  @Override
  public void emit(Emitter emitter) {
    expression.emit(emitter);
    TypeConversion.emitOrCheckCast(getLoc(), emitter, expression.getType(), getType());
  }
}
