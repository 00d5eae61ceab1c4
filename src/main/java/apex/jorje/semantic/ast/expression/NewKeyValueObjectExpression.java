/*
 * Builds a new SObject or VF component and sets named fields from values. The constructor splits
 * the non-null name/value pairs into two lists kept in step by index. validate resolves the type
 * and checks each name as a storable field. It rejects repeated names and records a Variable and a
 * Context for each pair at the same index. emit walks those lists, so it needs a validate that
 * passed every pair; the first failing pair stops validation with no type set.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import org.objectweb.asm.Opcodes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * new SObjectType(Field1 = value1, ...): an SObject (or similar) built from name = value pairs.
 */
public class NewKeyValueObjectExpression extends Expression {
  private final TypeRef typeRef;
  private final List<Identifier> names;
  private final List<Expression> values;
  private List<Variable> fields;
  /**
   * Parallel to fields: entry i is the store context for pair i.
   */
  private List<VariableVisitor.Context> contexts;

  public NewKeyValueObjectExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewKeyValue creator) {
    super(definingNode, expr.loc);
    this.typeRef = creator.type;
    // Null pairs are dropped before the split, so names.get(i) and values.get(i) always belong to
    // the same pair.
    List<NameValueParameter> keyValues = AstNodes.filterNotNull(creator.keyValues);
    this.names = keyValues.stream().map(x -> x.name).collect(MoreLists.toImmutableList());
    this.values =
        AstNodes.get().createExpressions(
            this, keyValues.stream().map(x -> x.value).collect(MoreLists.toImmutableList()));
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (Expression value : values) {
        value.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The values are validated first; if any is invalid, this node is marked invalid and the type
    // is never resolved.
    if (!ExpressionUtil.validate(symbols, scope, values)) {
      scope.getErrors().markInvalid(this);
      return;
    }
    TypeInfo type = ExpressionUtil.resolveType(symbols, scope, this, typeRef);
    // Resolution and constructibility failures return here with nothing more reported by this
    // method. Only SObject and VF component types accept name = value pairs; any other type gets
    // invalid.name.value.pair.type.
    if (type == null || !ExpressionUtil.isConstructible(scope, this, type)) {
      return;
    } else if (type.getBasicType() != BasicType.SOBJECT
        && type.getBasicType() != BasicType.VF_COMPONENT) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.name.value.pair.type", type));
      return;
    }

    // Id is matched case-insensitively, so new Account(ID = x) counts; the flag is copied into
    // every field's context.
    boolean hasPrimaryKey = names.stream().anyMatch(name -> name.getValue().equalsIgnoreCase("Id"));
    // Holds lower-cased field names as the lookup returns them, so Name and NAME in one creator
    // count as a duplicate.
    Set<String> seen = new HashSet<>();
    ImmutableList.Builder<Variable> fields = ImmutableList.builder();
    ImmutableList.Builder<VariableVisitor.Context> fieldContexts = ImmutableList.builder();
    for (int i = 0; i < names.size(); i++) {
      Identifier name = names.get(i);
      // Each name is looked up as a store on an object of the new type.
      Variable field =
          symbols.lookupVariableInfo(
              getDefiningType(), ReferenceType.STORE, IdentifierContext.OBJECT, type, name);
      VariableVisitor.Context context = new VariableVisitor.Context(name.getLoc());
      context.previous = IdentifierContext.OBJECT;
      context.isLast = true;
      context.referenceType = ReferenceType.STORE;
      context.isSObjectConstruction = true;
      context.hasSObjectPrimaryKeyInit = hasPrimaryKey;
      context.definingExpression = this;
      if (field == null) {
        scope.getErrors().markInvalid(this, name.getLoc(),
            VariableErrorMessageOverride.get(symbols, getDefiningType(), type, name.getValue()));
        return;
      } else if (!seen.add(field.getName().toLowerCase())) {
        scope.getErrors().markInvalid(this, name.getLoc(),
            I18nSupport.getLabel("duplicate.field", name.getValue()));
        return;
      } else if (!field.accept(VariableValidateStoreVisitor.create(symbols, scope, this), context)) {
        return;
      } else if (!PolymorphicTypes.isAssignable(getDefiningType(), values.get(i), field.getType())) {
        scope.getErrors().markInvalid(this, name.getLoc(),
            I18nSupport.getLabel("illegal.assignment", values.get(i).getType(), field.getType()));
        return;
      }
      fields.add(field);
      fieldContexts.add(context);
    }
    // The lists are assigned only after every pair passes, so after any failure fields and
    // contexts stay null.
    this.fields = fields.build();
    this.contexts = fieldContexts.build();
    setType(type);
  }

  /**
   * Each pair stores its value into the new object, which stays on the stack.
   */
  @Override
  public void emit(Emitter emitter) {
    // An SObject is made through emitNewSObject; a component gets NEW, DUP and a constructor call.
    // Either way one reference to the new object is on the stack.
    if (getType().getBasicType() == BasicType.SOBJECT) {
      ExpressionUtil.emitNewSObject(emitter, this);
    } else {
      emitter.emitType(getLoc(), Opcodes.NEW, getType());
      emitter.emit(getLoc(), Opcodes.DUP);
      emitter.emit(getLoc(), ObjectEmitMethods.constructor(getType()));
    }
    VariableEmitStoreVisitor store = new VariableEmitStoreVisitor(this, emitter);
    for (int i = 0; i < fields.size(); i++) {
      Expression value = values.get(i);
      // Stack trace for one pair: obj, then DUP gives obj obj, the converted value gives obj obj
      // value, and SWAP gives obj value obj, leaving the object on top of the value for the store
      // and the first copy for the next pair.
      emitter.emit(getLoc(), Opcodes.DUP);
      value.emit(emitter);
      TypeConversion.emitOrCheckCast(value.getLoc(), emitter, value.getType(), fields.get(i).getType());
      emitter.emit(getLoc(), Opcodes.SWAP);
      fields.get(i).accept(store, contexts.get(i));
    }
    // The object is popped only when its value is unused.
    ExpressionUtil.popIfTopLevel(emitter, this);
  }

  /**
   * The fields the pairs set, in order; known once validated.
   */
  public List<Variable> getFields() {
    return fields;
  }
}
