/*
 * Builds the node for a constructor call. validate first validates the arguments, then resolves
 * the written type and checks that it can be constructed. For a type that is not an SObject, it
 * finds a matching constructor and stores it in constructor. An SObject type accepts no arguments.
 * emit relies on that field: when it is null, emit takes the SObject path, and otherwise it emits
 * NEW, DUP, the arguments and the constructor call. The node gets a type only when every check
 * passes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * new T(args): a constructor call.
 */
public class NewObjectExpression extends Expression {
  /**
   * Holds the written type, which is resolved only during validate.
   */
  private final TypeRef typeRef;
  private final List<Expression> inputParameters;
  /**
   * validate sets this only for a type that is not an SObject. It stays null for an SObject, and
   * emit uses that null to choose the SObject path.
   */
  private MethodInfo constructor;

  public NewObjectExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewStandard creator) {
    super(definingNode, expr.loc);
    this.typeRef = creator.type;
    this.inputParameters =
        AstNodes.get().createExpressions(this, creator.inputParameters);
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
    // The arguments are validated first so that their types are ready for the constructor lookup
    // and for the error label below.
    if (!ExpressionUtil.validate(symbols, scope, inputParameters)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    TypeInfo type = ExpressionUtil.resolveType(symbols, scope, this, typeRef);
    // A type that doesn't resolve, or one that can't be constructed, stops validation without
    // setting a type.
    if (type == null || !ExpressionUtil.isConstructible(scope, this, type)) {
      return;
    }
    if (type.getBasicType() != BasicType.SOBJECT) {
      // The constructor is chosen by the argument types; when none matches, the node stays
      // untyped.
      constructor = ExpressionUtil.findConstructor(symbols, scope, this, type, inputParameters);
      if (constructor == null) {
        return;
      }
    } else if (!inputParameters.isEmpty()) {
      scope
          .getErrors()
          .markInvalid(
              this,
              I18nSupport.getLabel(
                  "invalid.constructor.not.found",
                  type,
                  SignatureUtil.parameterTypesToString(ExpressionUtil.getTypes(inputParameters))));
      return;
    }
    setType(type);
  }

  /**
   * An SObject comes from the runtime by its name; other types are NEW, DUP, arguments and the
   * constructor.
   */
  @Override
  public void emit(Emitter emitter) {
    if (constructor == null) {
      ExpressionUtil.emitNewSObject(emitter, this);
    } else {
      // NEW allocates the object and DUP keeps a second reference. The constructor call consumes
      // one reference, and the other remains as the expression's value.
      emitter.emitType(getLoc(), Opcodes.NEW, getType());
      emitter.emit(getLoc(), Opcodes.DUP);
      // The arguments are emitted against the constructor's parameter types, in the order of those
      // parameters.
      ExpressionUtil.emitArguments(emitter, inputParameters, constructor.getParameterTypes());
      emitter.emit(getLoc(), constructor.getAsmMethod());
    }
    ExpressionUtil.popIfTopLevel(emitter, this);
  }
}
