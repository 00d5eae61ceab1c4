/*
 * Compiles type.class into the runtime class of a type. validate resolves the named type, keeps
 * it, and gives the expression the internal class type only when resolution succeeds. emit pushes
 * the name of the erased type and calls the class lookup method, so validate must have succeeded
 * first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

/**
 * type.class: the System.Type of a type.
 */
public class ClassRefExpression extends Expression {
  private final TypeRef typeRef;
  /**
   * Null until validate resolves it; emit reads it without a check.
   */
  private TypeInfo referencedType;

  public ClassRefExpression(AstNode definingNode, Expr.ClassRefExpr expr) {
    super(definingNode, expr.loc);
    this.typeRef = expr.type;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Has no child expressions, so the visitor's answer to visit is not needed.
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    referencedType = ExpressionUtil.resolveType(symbols, scope, this, typeRef);
    // On failure the error is already reported and the type stays null.
    if (referencedType != null) {
      setType(InternalTypeInfos.CLASS);
    }
  }

  /**
   * The class of the erased type, looked up by its binary name.
   */
  @Override
  public void emit(Emitter emitter) {
    // Bytecode names separate packages with '/', but the lookup wants dots, as in "a/b/C" to
    // "a.b.C".
    emitter.push(getLoc(), TypeEraser.eraseBytecodeName(referencedType).replace('/', '.'));
    emitter.emit(getLoc(), ClassEmitMethods.FOR_NAME);
  }
}
