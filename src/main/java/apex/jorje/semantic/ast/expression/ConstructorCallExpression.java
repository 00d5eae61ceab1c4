/*
 * Base of this(args) and super(args): subclasses give the called type and the traversal. validate
 * checks the arguments, the call's position and that the arguments don't touch the instance, and
 * only then finds the constructor. The expression's type is void. emit loads the object under
 * construction, emits each argument converted to its parameter's type, and invokes the chosen
 * constructor. emit depends on constructor, which is set during validate.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.IllegalInstanceReferenceVisitor;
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
 * this(args) or super(args): the call of a constructor, allowed only as the first statement of a
 * constructor body.
 */
abstract class ConstructorCallExpression extends Expression {
  private final String keyword;
  private final List<Expression> inputParameters;
  /**
   * Null until validate finds it, and null when the lookup reported an error.
   */
  private MethodInfo constructor;

  ConstructorCallExpression(AstNode definingNode, Location loc, String keyword, List<Expr> inputParameters) {
    super(definingNode, loc);
    this.keyword = keyword;
    // The arguments are created with this node as their defining node.
    this.inputParameters = AstNodes.get().createExpressions(this, inputParameters);
  }

  /**
   * The type whose constructor is called; null after reporting that there is none.
   */
  abstract TypeInfo getCalledType(ValidationScope scope);

  <T extends Scope> void traverseParameters(AstVisitor<T> visitor, T scope) {
    // Used by validate with the instance-reference check; subclasses can use it for their own
    // traversal.
    for (Expression parameter : inputParameters) {
      parameter.traverse(visitor, scope);
    }
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // Argument errors come first, and an invalid argument ends validation before the position
    // check.
    if (!ExpressionUtil.validate(symbols, scope, inputParameters)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    MethodInfo method = scope.getMethod();
    // All must hold: a statement of its own, in a constructor, in the outermost block and as its
    // first statement.
    if (!isTopLevel() || method == null || !method.isConstructor() || !scope.isTopLevelBlock()
        || !scope.isFirstStatementInBlock()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.call", keyword));
      return;
    }
    // The arguments run before the called constructor, so they may not reach the instance
    traverseParameters(IllegalInstanceReferenceVisitor.get(), scope);
    // getCalledType reports its own error before returning null.
    TypeInfo type = getCalledType(scope);
    if (type == null) {
      return;
    }
    constructor = ExpressionUtil.findConstructor(symbols, scope, this, type, inputParameters);
    setType(TypeInfos.VOID);
  }

  @Override
  public void emit(Emitter emitter) {
    // Slot 0 of a constructor holds the object under construction, which the invoked constructor
    // receives as its receiver.
    emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
    ExpressionUtil.emitArguments(emitter, inputParameters, constructor.getParameterTypes());
    emitter.emit(getLoc(), constructor.getAsmMethod());
  }
}
