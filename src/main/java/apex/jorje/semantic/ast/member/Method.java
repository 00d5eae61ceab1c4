/*
 * Holds one method's syntax tree (info builder, modifier node, parameters, local-variable scope
 * and body) and drives it through the compiler's phases. resolve must run first: it resolves the
 * return and parameter types and builds the MethodInfo that validate, emit and getMethodInfo read.
 * validate reports naming, visibility, arity, constructor-name and body errors, while emit hands a
 * deferred body to MethodEmit, adding test-context checks and a trailing return where needed.
 * traverse walks modifiers, parameters and body with a visitor inside a pushed scope.
 */
package apex.jorje.semantic.ast.member;

import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.common.IdeCalled;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.Optional;

public class Method implements AstNode {

  /**
   * Checked in validate: a method with 33 parameters is marked invalid, and its modifiers and body
   * are then not validated.
   */
  public static final int MAX_PARAMETERS = 32;
  private final TypeInfo definingType;
  private final StandardMethodInfoBuilder builder;
  private final ModifierNode modifiers;
  private final LocalVariableScope locals;
  private final MethodBlockStatement body;
  private final ModifierGroup modifiersInfo;

  /**
   * Null until resolve runs; set once and not rebuilt afterwards.
   */
  private MethodInfo methodInfo;

  /**
   * The modifier node and modifiersInfo both come from the builder's modifier group, so they
   * describe the same modifiers; the root statement is wrapped so the body belongs to this method.
   */
  Method(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
    this.definingType = definingNode.getDefiningType();
    this.builder = builder;
    this.modifiers = new ModifierNode(this, builder.getModifiers());
    this.modifiersInfo = builder.getModifiers();
    this.locals = new LocalVariableScope();
    this.body = new MethodBlockStatement(this, root);
  }

  @IdeCalled
  public Location getBodyLocation() {
    return body.getLoc();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The push/pop pair in try/finally keeps the scope stack balanced even when a visitor throws;
    // visitEnd runs even when visit returns false and the children are skipped.
    scope.push(this);
    try {
      if (visitor.visit(this, scope)) {
        modifiers.traverse(visitor, scope);
        for (Parameter parameter : builder.getParameters()) {
          parameter.traverse(visitor, scope);
        }
        body.traverse(visitor, scope);
      }
      visitor.visitEnd(this, scope);
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public final void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);
    try {
      // Name validation runs only for user-defined methods that are not constructors; generated
      // methods and constructors skip it.
      if (methodInfo.getGenerated().isUserDefined() && !methodInfo.isConstructor()) {
        scope
      .getErrors()
      .addIfError(
          this,
          methodInfo.getLoc(),
          IdentifierValidator.get()
            .validate(
              getDefiningType(),
              MethodUtil.getNameForValidation(methodInfo),
              IdentifierValidator.Type.METHOD,
              false,
              false));
      }

      // The return type must be visible from the defining type, generic type arguments included.
      if (!Visibility.isTypeVisible(
        symbols.getAccessEvaluator(),
        getDefiningType(),
        methodInfo.getReturnType(),
        Visibility.ReferencedFromTestMethod.NO,
        Visibility.CheckGenericTypeArguments.YES)) {
        scope
      .getErrors()
      .markInvalid(this, I18nSupport.getLabel("type.not.visible", methodInfo.getReturnType()));
      }

      // Parameters are validated before the count check, so each parameter's own errors are still
      // reported on an over-long list.
      for (Parameter parameter : methodInfo.getParameters()) {
        parameter.validate(symbols, scope);
      }

      if (methodInfo.getParameters().size() > MAX_PARAMETERS) {
        scope
      .getErrors()
      .markInvalid(
          this, I18nSupport.getLabel("invalid.number.parameters", MAX_PARAMETERS));
        // Early exit: an over-long parameter list suppresses the modifier, constructor-name and
        // body checks.
        return;
      }
      modifiers.validate(symbols, scope);
      // A bad constructor name also stops validation before the body is examined.
      if (MethodUtil.isIllegalConstructorName(definingType, methodInfo)) {
        scope
      .getErrors()
      .markInvalid(
          this, I18nSupport.getLabel("invalid.constructor.name", builder.getName().getValue()));
        return;
      }

      // A non-abstract method must have a body, and from V146 on a non-void method whose body can
      // end without returning is an error; an abstract method must not have a body. For example,
      // an Integer method that ends without a return fails at V146, while below V146 it compiles
      // and emit then returns null.
      if (!modifiersInfo.has(ModifierTypeInfos.ABSTRACT)) {
        body.validate(symbols, scope);
        if (!body.hasBody()) {
          scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.must.have.body"));
        }
        if (!body.isReturnable() && MethodUtil.returnsNonVoid(methodInfo)
        && VersionUtil.get(this).isGreaterThanOrEqual(Version.V146)) {
          scope
        .getErrors()
        .markInvalid(
            this,
            I18nSupport.getLabel("invalid.return.non.void", methodInfo.getReturnType()));
        }
      } else {
        if (body.hasBody()) {
          scope.getErrors().markInvalid(this, I18nSupport.getLabel("abstract.methods.cannot.have.body"));
        }
      }
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter myEmitter) {
    assert methodInfo.getGenerated().isEmitted() : "method should not be emitted";

    // The body is deferred as a lambda so that MethodEmit can open the JVM method and push its
    // context before any instruction is emitted.
    Emit body =
        emitter -> {
          TypeStack.TypeContext context = emitter.getTypeStack().peek();
          // Each local is asked for its position before any statement is emitted; the returned
          // values are not kept here.
          for (LocalInfo variable : locals.all()) {
            variable.getPosition(emitter);
          }
          if (!modifiersInfo.has(ModifierTypeInfos.ABSTRACT)) {
            // Abstract methods get no code at all; otherwise an extra code location is recorded
            // for non-test methods whose generation flags ask for one.
            if (!modifiersInfo.isTestOrTestSetup()
                && methodInfo.getGenerated().isEmitAdditionalCodeLocations()) {
              emitter.emitAdditionalCodeLocation(
                  methodInfo.getLoc(), context.getType().getBytecodeName());
            }
            // User-defined methods in a test class, or marked as test, first call
            // ENSURE_TEST_CONTEXT with a boxed boolean that is true only when the method itself is
            // marked as test.
            if ((TypeInfoUtil.isInTestClass(methodInfo) || modifiersInfo.isTest())
                && methodInfo.getGenerated().isUserDefined()) {
              emitter.push(Locations.NONE, modifiersInfo.isTest());
              emitter.box(TypeInfos.BOOLEAN);
              emitter.emit(Locations.NONE, SystemEmitMethods.ENSURE_TEST_CONTEXT);
            }

            // User-defined bodies are wrapped by SystemModeEmit, which also sets up test limits
            // for ordinary methods but not for constructors; generated bodies are emitted bare.
            if (methodInfo.getGenerated().isUserDefined()) {
              SystemModeEmit.emitter()
                  .withType(context.getType())
                  .withBody(this.body)
                  .withSetupTestLimits(!methodInfo.isConstructor())
                  .emit(emitter);
            } else {
              this.body.emit(emitter);
            }

            // When control can reach the end, a void method gets an explicit RETURN, and a
            // non-void one gets a null return only below V146, matching the validate check that
            // rejects such bodies from V146 on.
            if (!this.body.isLastStatementReturnable()) {
              if (MethodUtil.returnsVoid(methodInfo)) {
                emitter.emit(Locations.NONE, RETURN);
              } else {
                // Before version V146, if a method with a non-void return type ended in a block
                // statement,
                // we were automatically returning 'null'.
                if (VersionUtil.get(emitter).isLessThan(Version.V146)) {
                  emitter.emit(Locations.NONE, ACONST_NULL);
                  emitter.emit(Locations.NONE, ARETURN);
                }
              }
            }
          }
        };
    new MethodEmit(methodInfo, body).emit(myEmitter);
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public Location getLoc() {
    return builder.getLoc();
  }

  public MethodInfo getMethodInfo() {
    assert methodInfo != null : "method hasn't been resolved: " + builder.getName();
    return methodInfo;
  }

  public void resolve(SymbolResolver symbols) {
    // Repeat calls do nothing, so the builder's types are resolved and built only once.
    if (methodInfo != null) {
      return;
    }

    builder.getReturnType().resolve(symbols, getDefiningType());
    for (Parameter parameter : builder.getParameters()) {
      parameter.resolve(symbols);
    }
    // Built after resolution, so the MethodInfo sees the resolved return and parameter types.
    methodInfo = builder.build();
  }

  public TypeRef getReturnTypeRef() {
    return builder.getReturnType().getRef();
  }

  public LocalVariableScope getLocals() {
    return locals;
  }

  public ModifierGroup getModifiers() {
    return modifiersInfo;
  }

  public ModifierNode getModifiersNode() {
    return modifiers;
  }

  public MethodBlockStatement getBody() {
    return body;
  }

  @Override
  public String toString() {
    // Before resolve has run, the method is described from its builder instead.
    return Optional.ofNullable(methodInfo).map(Object::toString).orElse(builder.toString());
  }
}
