/*
 * Builds and checks the node for a map made empty or from a single argument. validate resolves the
 * Map type and then accepts the argument in one of two ways: a list is checked against the
 * defining type by MapPutAllValidator, and anything else must be assignable to the map type. The
 * node gets a type only when these checks pass. emit repeats the list test on the argument's type
 * to pick the runtime helper, so validate and emit must keep agreeing on which arguments count as
 * lists.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.bcl.NewObjectHelperEmitMethods;
import apex.jorje.semantic.bcl.validators.MapPutAllValidator;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * new Map<K, V>() or new Map<K, V>(map or SObject list).
 */
public class NewMapInitExpression extends NewCollectionExpression {
  public NewMapInitExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapInit creator) {
    // Only the first of these values is ever read, by validate and emit alike; with no value the
    // map starts empty.
    super(definingNode, expr, creator.types, creator.expr.stream().toList());
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      traverseValues(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  /**
   * The argument is a Map assignable to this one, or an SObject list whose rows are put by Id.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    TypeInfo type = resolveType(symbols, scope, TypeInfos.MAP);
    // A null type ends validation here, and the node is left without a type.
    if (type == null) {
      return;
    }
    // With no argument, the resolved Map type alone becomes the node's type.
    Expression argument = getValues().isEmpty() ? null : getValues().get(0);
    if (argument == null) {
      setType(type);
    } else if (CollectionTypeInfoUtil.isList(argument.getType())) {
      // A list argument that fails this check marks the node invalid, using a label that names
      // both the argument's type and the map type, and leaves the node untyped.
      if (MapPutAllValidator.isInvalidMapInitializationFromList(getDefiningType(), type, argument.getType())) {
        scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.map.putAll", argument.getType(), type));
      } else {
        setType(type);
      }
    } else if (checkAssignable(scope, getValues(), type)) {
      setType(type);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    if (getValues().isEmpty()) {
      emitCreate(emitter, NewObjectHelperEmitMethods.newMap(), Emit.NOOP);
    } else {
      Expression argument = getValues().get(0);
      // The argument is converted to its own type and not to the map type, so the chosen helper
      // receives it as written.
      emitCreate(emitter,
          CollectionTypeInfoUtil.isList(argument.getType())
              ? NewObjectHelperEmitMethods.newMapWithList()
              : NewObjectHelperEmitMethods.newMapWithMap(),
          converted(argument, argument.getType()));
    }
    // When the expression stands alone as a statement, the new map is dropped from the stack.
    ExpressionUtil.popIfTopLevel(emitter, this);
  }
}
