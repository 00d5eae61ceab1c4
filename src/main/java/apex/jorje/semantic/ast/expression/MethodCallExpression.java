package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.Optional;

/**
 * A method call, optionally qualified by a dotted expression or leading names (a.b.m(args),
 * x?.m(args)). The last name is the method; the rest forms the reference.
 */
public class MethodCallExpression extends Expression implements ShortCircuitable {
  private final ReferenceContext reference;
  private final Identifier name;
  private final List<Expression> inputParameters;
  private final LazyLabel shortCircuitLabel;
  private Optional<MethodInfo> method = Optional.empty();

  public MethodCallExpression(AstNode definingNode, Expr.MethodCallExpr expr) {
    super(definingNode, expr.loc);
    this.name = Iterables.getLast(expr.names);
    this.reference =
        ReferenceExpression.create(
            this,
            ReferenceType.METHOD,
            expr.dottedExpr,
            expr.isSafeNav,
            MoreLists.removeLast(expr.names),
            name);
    this.inputParameters = AstNodes.get().createExpressions(this, expr.inputParameters);
    this.shortCircuitLabel = new LazyLabel();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      reference.getExpression().traverse(visitor, scope);
      for (Expression parameter : inputParameters) {
        parameter.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    reference.getExpression().validate(symbols, scope);
    if (!ExpressionUtil.validate(symbols, scope, inputParameters)
        || scope.getErrors().isInvalid(reference.getExpression())) {
      scope.getErrors().markInvalid(this);
      return;
    }

    MethodInfo found =
        ExpressionUtil.findMethod(
            symbols,
            scope,
            this,
            reference.getContext(),
            reference.getType(this),
            name.getValue(),
            inputParameters);
    if (found == null || !validateContext(symbols, scope, found)) {
      return;
    }
    method = Optional.of(found);
    setType(found.getReturnType());
    for (BuiltInMethodValidator validator : found.getValidators()) {
      validator.validate(symbols, scope, this);
    }
  }

  /**
   * A static method is called through its type or a bare name, an instance method through an
   * object or, outside a static context, a bare name of this type's own (not an enclosing
   * type's: an inner type has no enclosing instance).
   */
  private boolean validateContext(SymbolResolver symbols, ValidationScope scope, MethodInfo found) {
    boolean isStatic = found.getModifiers().has(ModifierTypeInfos.STATIC);
    IdentifierContext context = reference.getContext();
    String key =
        isStatic && context == IdentifierContext.OBJECT
            ? "invalid.static.method.context"
            : !isStatic
                    && (context == IdentifierContext.STATIC
                        || (context == IdentifierContext.NONE && (symbols.staticContext().get()
                            || getDefiningType().virtualMethods().get(found.getSignature()) == null)))
                ? "invalid.non.static.method.context"
                : null;
    if (key != null) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel(key, found));
    }
    return key == null;
  }

  /**
   * The receiver (the reference's target, or this for a bare instance call), the arguments and
   * the call. A ?. whose target is null leaves null as the value.
   */
  @Override
  public void emit(Emitter emitter) {
    MethodInfo called = method.get();
    boolean pushVisitor = !reference.getVariables().isEmpty();
    if (pushVisitor) {
      emitter.getVariableVisitors().push(new VariableEmitLoadVisitor(this, emitter));
    }
    try {
      reference.getExpression().emit(emitter);
    } finally {
      if (pushVisitor) {
        emitter.getVariableVisitors().pop();
      }
    }

    boolean isStatic = called.getModifiers().has(ModifierTypeInfos.STATIC);
    if (!isStatic && reference.getContext() == IdentifierContext.NONE) {
      emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
    }
    ExpressionUtil.emitArguments(emitter, inputParameters, called.getParameterTypes());
    emitter.emit(getLoc(), getAsmMethod(emitter, called, isStatic));
    if (called.needsReturnTypeConversion()) {
      emitter.emitType(getLoc(), Opcodes.CHECKCAST, called.getReturnType());
    }

    boolean isVoid = MethodUtil.returnsVoid(called);
    if (isVoid && reference.isSafeNav()) {
      emitter.emit(getLoc(), Opcodes.ACONST_NULL);
    }
    shortCircuitLabel.emit(emitter);
    if (isTopLevel() && (!isVoid || reference.isSafeNav())) {
      emitter.emit(getLoc(), Opcodes.POP);
    }
  }

  /**
   * super.m() binds to the parent's method (a private one, never overridden, is called as any
   * other); instance methods of SObjects are static runtime calls taking the row first.
   */
  private AsmMethod getAsmMethod(Emitter emitter, MethodInfo called, boolean isStatic) {
    if (!isStatic && reference.getDottedExpression() instanceof SuperVariableExpression
        && called.getModifiers().not(ModifierTypeInfos.PRIVATE)) {
      return called.getAsmMethodBuilder().invokeSpecial().build();
    } else if (called.getDefiningType().getBasicType() == BasicType.SOBJECT) {
      return SObjectEmitMethods.mapToStatic(called);
    }
    return emitter.getAsmMethod(called);
  }

  /**
   * Empty until validate has found the method.
   */
  public Optional<MethodInfo> getMethod() {
    return method;
  }

  public ReferenceContext getReferenceContext() {
    return reference;
  }

  public List<Expression> getInputParameters() {
    return inputParameters;
  }

  public String getMethodName() {
    return name.getValue();
  }

  /**
   * The type the method is looked up in.
   */
  public TypeInfo getReferenceType() {
    return reference.getType(this);
  }

  @Override
  public LazyLabel getShortCircuitLabel() {
    return shortCircuitLabel;
  }
}
