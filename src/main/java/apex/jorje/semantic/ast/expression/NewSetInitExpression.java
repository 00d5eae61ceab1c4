package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

/**
 * new Set<T>() or new Set<T>(collection).
 */
public class NewSetInitExpression extends NewCollectionExpression {
  public NewSetInitExpression(
      AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetInit creator) {
    super(
        definingNode,
        expr,
        creator.types,
        creator.expr.map(ImmutableList::of).orElse(ImmutableList.of()));
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      traverseValues(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: resolve a Set type from typeRefs; the optional argument must be a "
            + "collection of assignable elements; the type is the Set type");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: NEW the Set and call its constructor for the argument");
  }
}
