package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Base of the List, Set and Map creators: the written type arguments (or array type) and the
 * expressions the collection is built from.
 */
public abstract class NewCollectionExpression extends Expression {
  /**
   * The calls that fill a new collection: add an element, add all of a collection, put a pair.
   */
  static final AsmMethod LIST_ADD = collectionMethod(TypeInfos.LIST, "add", TypeInfos.VOID, TypeInfos.OBJECT);
  static final AsmMethod LIST_ADD_ALL = collectionMethod(TypeInfos.LIST, "addAll", TypeInfos.VOID, TypeInfos.OBJECT);
  static final AsmMethod SET_ADD = collectionMethod(TypeInfos.SET, "add", TypeInfos.BOOLEAN, TypeInfos.OBJECT);
  static final AsmMethod MAP_PUT =
      collectionMethod(TypeInfos.MAP, "put", TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT);

  private final List<TypeRef> typeRefs;
  private final List<Expression> values;

  NewCollectionExpression(
      AstNode definingNode, Expr.NewExpr expr, List<TypeRef> typeRefs, List<Expr> values) {
    super(definingNode, expr.loc);
    this.typeRefs = typeRefs;
    this.values = AstNodes.get().createExpressions(this, values);
  }

  /**
   * The elements of a literal (the values of a Map literal), or the constructor argument of an
   * init form: none or one.
   */
  public List<Expression> getValues() {
    return values;
  }

  <T extends Scope> void traverseValues(AstVisitor<T> visitor, T scope) {
    for (Expression value : values) {
      value.traverse(visitor, scope);
    }
  }

  /**
   * Validates the values and resolves root with the written type arguments, resolved and visible;
   * null after an error.
   */
  TypeInfo resolveType(SymbolResolver symbols, ValidationScope scope, TypeInfo root) {
    if (!ExpressionUtil.validate(symbols, scope, values)) {
      scope.getErrors().markInvalid(this);
      return null;
    }
    List<TypeInfo> arguments =
        typeRefs.stream()
            .map(typeRef -> symbols.lookupTypeInfo(getDefiningType(), typeRef))
            .collect(MoreLists.toImmutableList());
    return ExpressionUtil.checkType(
        symbols, scope, this, GenericTypeInfoFactory.create(symbols, root, arguments));
  }

  /**
   * Types an init form of root: its argument, if any, must be a size (when sized) or a List or Set
   * whose elements may be put in the new collection.
   */
  void validateInit(SymbolResolver symbols, ValidationScope scope, TypeInfo root, boolean sized) {
    TypeInfo type = resolveType(symbols, scope, root);
    if (type == null) {
      return;
    }
    TypeInfo argumentType = values.isEmpty() ? null : values.get(0).getType();
    boolean valid = argumentType == null
        || (sized && isSize(argumentType))
        || (CollectionTypeInfoUtil.isCollection(argumentType)
            && Distance.get().canAssign(getDefiningType(),
                CollectionTypeInfoUtil.getElementType(argumentType),
                CollectionTypeInfoUtil.getElementType(type)));
    if (valid) {
      setType(type);
    } else {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.conversion", argumentType, type));
    }
  }

  /**
   * Types a List or Set literal of root: each value must be assignable to the element type.
   */
  void validateElements(SymbolResolver symbols, ValidationScope scope, TypeInfo root) {
    TypeInfo type = resolveType(symbols, scope, root);
    if (type != null && checkAssignable(scope, values, CollectionTypeInfoUtil.getElementType(type))) {
      setType(type);
    }
  }

  static boolean isSize(TypeInfo type) {
    return TypeInfoEquivalence.isEquivalent(type, TypeInfos.INTEGER);
  }

  /**
   * Whether each of the values may be put where type is expected; reports the first that cannot.
   */
  boolean checkAssignable(ValidationScope scope, List<Expression> expressions, TypeInfo type) {
    for (Expression expression : expressions) {
      if (!PolymorphicTypes.isAssignable(getDefiningType(), expression, type)) {
        scope.getErrors().markInvalid(expression,
            I18nSupport.getLabel("illegal.conversion", expression.getType(), type));
        scope.getErrors().markInvalid(this);
        return false;
      }
    }
    return true;
  }

  /**
   * Creates the collection of this type through the runtime helper, from its Apex name and what
   * arguments emits.
   */
  void emitCreate(Emitter emitter, AsmMethod create, Emit arguments) {
    emitter.push(getLoc(), getType().getApexName());
    arguments.emit(emitter);
    emitter.emit(getLoc(), create);
    emitter.emitType(getLoc(), Opcodes.CHECKCAST, getType());
  }

  /**
   * A List or Set literal: the new collection, then each value converted to the element type and
   * added in order.
   */
  void emitElements(Emitter emitter, AsmMethod create, Emit arguments, AsmMethod add) {
    TypeInfo elementType = CollectionTypeInfoUtil.getElementType(getType());
    emitCreate(emitter, create, arguments);
    for (Expression value : values) {
      emitElement(emitter, add, converted(value, elementType));
    }
    ExpressionUtil.popIfTopLevel(emitter, this);
  }

  /**
   * The count as an Integer, e.g. the size hint of a Set.
   */
  Emit size(int count) {
    return emitter -> {
      emitter.push(getLoc(), count);
      emitter.box(TypeInfos.INTEGER);
    };
  }

  /**
   * The value converted to type.
   */
  static Emit converted(Expression value, TypeInfo type) {
    return emitter -> {
      value.emit(emitter);
      TypeConversion.emitOrCheckCast(value.getLoc(), emitter, value.getType(), type);
    };
  }

  /**
   * Calls add (or put) on the collection on the stack with the element (or key and value); the
   * collection stays on the stack.
   */
  void emitElement(Emitter emitter, AsmMethod add, Emit element) {
    emitter.emit(getLoc(), Opcodes.DUP);
    element.emit(emitter);
    emitter.emit(getLoc(), add);
    if (!TypeInfoEquivalence.isEquivalent(add.signature.getReturnType(), TypeInfos.VOID)) {
      emitter.emit(getLoc(), Opcodes.POP);
    }
  }

  private static AsmMethod collectionMethod(
      TypeInfo root, String name, TypeInfo returnType, TypeInfo... parameterTypes) {
    return AsmMethod.builder()
        .invokeVirtual()
        .setDefiningTypeAsBytecodeName(root)
        .setFunction(name)
        .setSignature(returnType, parameterTypes)
        .build();
  }
}
