package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

import java.util.List;

/**
 * Base of the List, Set and Map creators: the written type arguments (or array type) and the
 * expressions the collection is built from.
 */
public abstract class NewCollectionExpression extends Expression {
  private final List<TypeRef> typeRefs;
  private final List<Expression> values;

  NewCollectionExpression(
      AstNode definingNode, Expr.NewExpr expr, List<TypeRef> typeRefs, List<Expr> values) {
    super(definingNode, expr.loc);
    this.typeRefs = typeRefs;
    this.values = AstNodes.get().createExpressions(this, values);
  }

  protected List<TypeRef> getTypeRefs() {
    return typeRefs;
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
}
