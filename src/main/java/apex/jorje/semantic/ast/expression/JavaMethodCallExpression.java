/*
 * Compiles a call of a static Java method written as dotted names. validate handles the arguments
 * first, resolves every name but the last as a Java class, and looks up the last name on that
 * class in a static context for the arguments' types. On success the expression takes the method's
 * return type. emit needs the method found in validate: it emits each argument converted to its
 * parameter's type, invokes the method, and pops a non-void result when the call stands alone.
 */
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
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * java:a.b.m(args): a static Java method, allowed only in trusted code.
 */
public class JavaMethodCallExpression extends Expression {
  /**
   * For java:a.b.C.m, a, b and C name the class and m names the method.
   */
  private final List<Identifier> names;
  private final List<Expression> inputParameters;
  /**
   * Null until validate finds it; also null after a failed lookup.
   */
  private MethodInfo method;

  public JavaMethodCallExpression(AstNode definingNode, Expr.JavaMethodCallExpr expr) {
    super(definingNode, expr.loc);
    this.names = expr.names;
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

  /**
   * The names before the last form the class, which only trusted code can name.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    if (!ExpressionUtil.validate(symbols, scope, inputParameters)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    TypeInfo type = ExpressionUtil.resolveType(symbols, scope, this, ExpressionUtil.javaClass(names));
    if (type == null) {
      return;
    }
    // The STATIC context means the lookup is for a method called on the class, with no object.
    method =
        ExpressionUtil.findMethod(
            symbols,
            scope,
            this,
            IdentifierContext.STATIC,
            type,
            Iterables.getLast(names).getValue(),
            inputParameters);
    // On failure findMethod has reported why and the type stays null.
    if (method != null) {
      setType(method.getReturnType());
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // No receiver is pushed because the method is static.
    ExpressionUtil.emitArguments(emitter, inputParameters, method.getParameterTypes());
    emitter.emit(getLoc(), method.getAsmMethod());
    // A result left by a statement would unbalance the stack; a void method leaves nothing to pop.
    if (isTopLevel() && MethodUtil.returnsNonVoid(method)) {
      emitter.emit(getLoc(), Opcodes.POP);
    }
  }
}
