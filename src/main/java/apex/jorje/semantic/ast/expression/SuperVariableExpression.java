/*
 * Handles a bare super reference. Validation rejects it in a static context, or when the defining
 * type has no supertype; otherwise the node takes the supertype as its type. Emission loads local
 * slot 0, the receiver. At run time the value is the same object as this, only typed as its
 * parent.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class SuperVariableExpression extends Expression {
  private final Location loc;

  public SuperVariableExpression(AstNode definingNode, Expr.SuperVariableExpr expr) {
    super(definingNode);
    this.loc = expr.loc;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // There are no child nodes, so visitEnd follows visit directly.
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // Checked first, since a static context has no receiver in slot 0 to load.
    if (symbols.staticContext().get()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.super.static.context"));
      return;
    }

    TypeInfo type = getDefiningType();
    TypeInfo superType = type.parents().superType();

    // Each failure marks the node invalid and returns before setType is reached.
    if (superType == null) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", type));
      return;
    }

    setType(superType);
  }

  @Override
  public void emit(Emitter emitter) {
    // ALOAD 0: load 'this'
    emitter.emitVar(loc, Opcodes.ALOAD, 0);
  }

  @Override
  public Location getLoc() {
    return loc;
  }
}
