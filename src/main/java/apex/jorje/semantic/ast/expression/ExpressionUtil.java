package apex.jorje.semantic.ast.expression;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.NewObjectHelperEmitMethods;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.StandardI18nSupplier;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Questions about expressions that several nodes ask.
 */
public final class ExpressionUtil {
  private ExpressionUtil() {}

  /**
   * Whether a store created under this node is the initializing store of a declaration, which
   * may write a final field.
   */
  public static boolean isInitialStore(AstNode definingNode) {
    return definingNode instanceof VariableDeclaration || definingNode instanceof FieldDeclaration;
  }

  public static boolean isSoqlOrSosl(Expression expression) {
    return expression instanceof SoqlExpression || expression instanceof SoslExpression;
  }

  /**
   * Whether a member of the value of this dotted expression may be assigned to. Expression.NOOP
   * (no dotted expression) is assignable.
   */
  public static boolean isAssignableExpression(Expression expression) {
    return !isLiteralExpression(expression);
  }

  /**
   * Validates each expression; false when any of them is invalid.
   */
  static boolean validate(
      SymbolResolver symbols, ValidationScope scope, List<Expression> expressions) {
    for (Expression expression : expressions) {
      expression.validate(symbols, scope);
    }
    return !scope.getErrors().isInvalid(expressions);
  }

  static List<TypeInfo> getTypes(List<Expression> expressions) {
    return expressions.stream().map(Expression::getType).collect(MoreLists.toImmutableList());
  }

  /**
   * The visible constructor of type for the arguments' types, or null after reporting why there
   * is none.
   */
  static MethodInfo findConstructor(
      SymbolResolver symbols,
      ValidationScope scope,
      Expression node,
      TypeInfo type,
      List<Expression> arguments) {
    return findMethod(symbols, scope, node, IdentifierContext.NONE, type, AsmMethod.INIT, arguments);
  }

  /**
   * The visible method name of type (from a reference of that context) for the arguments' types,
   * or null after reporting why there is none.
   */
  static MethodInfo findMethod(
      SymbolResolver symbols,
      ValidationScope scope,
      Expression node,
      IdentifierContext context,
      TypeInfo type,
      String name,
      List<Expression> arguments) {
    List<TypeInfo> argumentTypes = getTypes(arguments);
    Result<MethodInfo> result =
        symbols.lookupMethodInfo(node.getDefiningType(), context, type, name, argumentTypes);
    I18nSupplier absent =
        AsmMethod.INIT.equals(name)
            ? StandardI18nSupplier.create("invalid.constructor.not.found",
                type, SignatureUtil.parameterTypesToString(argumentTypes))
            : StandardI18nSupplier.create("invalid.method.not.found",
                SignatureUtil.createStringRepresentation(null, name, TypeInfos.VOID, argumentTypes),
                type);
    return scope.getErrors().addIfError(node, result, absent)
            || !validateCall(symbols, scope, node, result.get())
        ? null
        : result.get();
  }

  /**
   * Whether the method may be called from the node's type: visible, with visible parameter and
   * return types, in the referencing API version. Errors go to the node.
   */
  static boolean validateCall(
      SymbolResolver symbols, ValidationScope scope, Expression node, MethodInfo method) {
    List<String> errors =
        MethodCallVisibility.calculate(
            node.getDefiningType(),
            symbols.getAccessEvaluator(),
            Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
            method);
    scope.getErrors().markInvalid(node, errors);
    return errors.isEmpty()
        && !scope
            .getErrors()
            .addIfError(
                node,
                VisibleApiVersionUtil.checkApiVisible(
                    symbols.getAccessEvaluator(),
                    node.getDefiningType(),
                    method.getName(),
                    method.getModifiers(),
                    method.getMemberType()));
  }

  /**
   * The type typeRef names, resolved and visible from the node's type, or null after reporting
   * why not.
   */
  static TypeInfo resolveType(
      SymbolResolver symbols, ValidationScope scope, Expression node, TypeRef typeRef) {
    return checkType(symbols, scope, node, symbols.lookupTypeInfo(node.getDefiningType(), typeRef));
  }

  /**
   * The type when it is resolved and visible from the node's type, or null after reporting why
   * not.
   */
  static TypeInfo checkType(
      SymbolResolver symbols, ValidationScope scope, Expression node, TypeInfo type) {
    if (!type.isResolved()) {
      scope.getErrors().markInvalid(node, UnresolvedErrorCalculator.getErrors(type));
      return null;
    } else if (!Visibility.isTypeVisible(
        symbols.getAccessEvaluator(),
        node.getDefiningType(),
        type,
        Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
        Visibility.CheckGenericTypeArguments.YES)) {
      scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.not.visible", type));
      return null;
    }
    return type;
  }

  /**
   * The Java class named by all names but the last of java:a.b.C.m.
   */
  static TypeRef javaClass(List<Identifier> names) {
    return new TypeRefs.JavaTypeRef(names.get(0).getLoc(), MoreLists.removeLast(names));
  }

  /**
   * Whether new may create the type: not an interface, an enum or an abstract class.
   */
  static boolean isConstructible(ValidationScope scope, Expression node, TypeInfo type) {
    boolean constructible =
        type.getUnitType() != UnitType.INTERFACE
            && type.getUnitType() != UnitType.ENUM
            && !type.getModifiers().has(ModifierTypeInfos.ABSTRACT);
    if (!constructible) {
      scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.cannot.be.constructed", type));
    }
    return constructible;
  }

  /**
   * A new row of the node's SObject type, from the runtime by the type's name.
   */
  static void emitNewSObject(Emitter emitter, Expression node) {
    emitter.push(node.getLoc(), node.getType().getApexName());
    emitter.emit(node.getLoc(), NewObjectHelperEmitMethods.newSObject());
    emitter.emitType(node.getLoc(), Opcodes.CHECKCAST, node.getType());
  }

  /**
   * Each argument, converted to its parameter's type.
   */
  static void emitArguments(
      Emitter emitter, List<Expression> arguments, List<TypeInfo> parameterTypes) {
    for (int i = 0; i < arguments.size(); i++) {
      Expression argument = arguments.get(i);
      argument.emit(emitter);
      TypeConversion.emit(argument.getLoc(), emitter, argument.getType(), parameterTypes.get(i));
    }
  }

  /**
   * Leaves a created object on the stack, or pops it when the creation is a statement of its own.
   */
  static void popIfTopLevel(Emitter emitter, Expression expression) {
    if (expression.isTopLevel()) {
      emitter.emit(expression.getLoc(), Opcodes.POP);
    }
  }

  /**
   * A literal, possibly in parentheses.
   */
  public static boolean isLiteralExpression(Expression expression) {
    return getLiteralExpression(expression) != null;
  }

  /**
   * The literal inside any parentheses, or null when the expression is no literal.
   */
  public static LiteralExpression getLiteralExpression(Expression expression) {
    Expression inner = expression;
    while (inner instanceof NestedExpression) {
      inner = ((NestedExpression) inner).getExpression();
    }
    return inner instanceof LiteralExpression ? (LiteralExpression) inner : null;
  }
}
