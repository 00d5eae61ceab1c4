/*
 * Checks and compiles an instanceof test. validate handles the operand first, resolves the tested
 * type, and rejects the test when areCastable fails for the operand's type against it. On success
 * the expression is Boolean. emit leaves the operand on the stack, pushes the tested type's erased
 * name, and calls the runtime check.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;
import apex.jorje.services.I18nSupport;

/**
 * expr instanceof type.
 */
public class InstanceOfExpression extends Expression {
  private final Expression expression;
  private final TypeRef typeRef;
  /**
   * Shadows Expression's type: this holds the tested type, while getType() gives the Boolean
   * result.
   */
  private TypeInfo type;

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
    expression.validate(symbols, scope);
    // Propagates failure without a second message, so enclosing nodes stop as well.
    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    type = ExpressionUtil.resolveType(symbols, scope, this, typeRef);
    if (type == null) {
      return;
    }
    // Unlike CastExpression, the operand's type comes first in the call to areCastable.
    if (!PolymorphicTypes.areCastable(getDefiningType(), expression.getType(), type)) {
      scope.getErrors().markInvalid(this,
          I18nSupport.getLabel("incompatible.types", expression.getType(), type));
      return;
    }
    setType(TypeInfos.BOOLEAN);
  }

  /**
   * The runtime decides, by the erased type name, as for a type when block.
   */
  @Override
  public void emit(Emitter emitter) {
    expression.emit(emitter);
    // The slash-separated bytecode name is pushed as it is; ClassRefExpression turns it into dots.
    emitter.push(getLoc(), TypeEraser.eraseBytecodeName(type));
    emitter.emit(getLoc(), SystemEmitMethods.INSTANCE_OF);
  }
}
