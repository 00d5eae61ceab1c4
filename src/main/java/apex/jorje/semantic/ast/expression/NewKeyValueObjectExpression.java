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
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * new SObjectType(Field1 = value1, ...): an SObject (or similar) built from name = value pairs.
 */
public class NewKeyValueObjectExpression extends Expression {
  private final TypeRef typeRef;
  private final List<Identifier> names;
  private final List<Expression> values;

  public NewKeyValueObjectExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewKeyValue creator) {
    super(definingNode, expr.loc);
    this.typeRef = creator.type;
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
    throw new UnsupportedOperationException(
        "TODO: resolve typeRef (an SObject or a type taking name = value pairs), look "
            + "each name up as a storable field and check its value is assignable; no name "
            + "twice");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the type and its constructor, then for each pair DUP, emit the value "
            + "converted to the field type and store the field");
  }
}
