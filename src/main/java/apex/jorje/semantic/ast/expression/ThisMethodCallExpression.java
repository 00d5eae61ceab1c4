package apex.jorje.semantic.ast.expression;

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
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * this(args): the call of another constructor of the type, first in a constructor body.
 */
public class ThisMethodCallExpression extends Expression {
  private final List<Expression> inputParameters;
  private MethodInfo constructor;

  public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr expr) {
    super(definingNode, expr.loc);
    this.inputParameters = AstNodes.get().createExpressions(this, expr.inputParameters);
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
    if (!ExpressionUtil.validate(symbols, scope, inputParameters)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    if (!ExpressionUtil.isConstructorCallAllowed(scope, this)) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.call", "this"));
      return;
    }
    TypeInfo type = getDefiningType();
    constructor = ExpressionUtil.findConstructor(symbols, scope, this, type, inputParameters);
    setType(TypeInfos.VOID);
  }

  @Override
  public void emit(Emitter emitter) {
    emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
    ExpressionUtil.emitArguments(emitter, inputParameters, constructor.getParameterTypes());
    emitter.emit(getLoc(), constructor.getAsmMethod());
  }
}
