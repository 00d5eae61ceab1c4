package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * A bare this: the current instance, of the defining type.
 */
public class ThisVariableExpression extends Expression {
  public ThisVariableExpression(AstNode definingNode, Expr.ThisVariableExpr expr) {
    super(definingNode, expr.loc);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // A static context has no instance for this to refer to. The type is left unset.
    if (symbols.staticContext().get()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.this.static.context"));
      return;
    }
    setType(getDefiningType());
  }

  @Override
  public void emit(Emitter emitter) {
    emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
  }
}
