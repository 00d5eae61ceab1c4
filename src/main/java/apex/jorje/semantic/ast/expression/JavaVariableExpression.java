/*
 * Resolves a dotted java: reference to a static field and emits a load of it. validate resolves
 * the class from every name but the last and looks the last name up as a static variable. It keeps
 * the found Variable and a visitor Context in fields, and emit reuses both, so emit needs a
 * validate that got as far as setting a type. Any failure returns early and leaves variable null.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * java:a.b.c: a static Java field, allowed only in trusted code.
 */
public class JavaVariableExpression extends Expression {
  private final List<Identifier> names;
  /**
   * Both stay null until validate succeeds; emit uses them without checking.
   */
  private Variable variable;
  private VariableVisitor.Context context;

  public JavaVariableExpression(AstNode definingNode, Expr.JavaVariableExpr expr) {
    super(definingNode, expr.loc);
    this.names = expr.names;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  /**
   * The names before the last form the class, which only trusted code can name; the last is its
   * static field.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // A null type ends validation here; this method adds no error of its own.
    TypeInfo type = ExpressionUtil.resolveType(symbols, scope, this, ExpressionUtil.javaClass(names));
    if (type == null) {
      return;
    }
    Identifier name = Iterables.getLast(names);
    variable =
        symbols.lookupVariableInfo(
            getDefiningType(), ReferenceType.LOAD, IdentifierContext.STATIC, type, name);
    // An unknown field name marks the expression invalid with the text
    // VariableErrorMessageOverride builds, and no type is set.
    if (variable == null) {
      scope
          .getErrors()
          .markInvalid(
              this, VariableErrorMessageOverride.get(symbols, getDefiningType(), type, name.getValue()));
      return;
    }
    // The context describes one static load that is both the last segment and the emitted one;
    // emit passes this same context, so the load it emits matches the one validated.
    context = new VariableVisitor.Context(name.getLoc());
    context.previous = IdentifierContext.STATIC;
    context.isLast = true;
    context.emitLast = true;
    context.referenceType = ReferenceType.LOAD;
    context.definingExpression = this;
    // The type is set only when the load visitor accepts the variable; otherwise the expression
    // stays untyped.
    if (variable.accept(VariableValidateLoadVisitor.create(symbols, scope, this), context)) {
      setType(variable.getType());
    }
  }

  @Override
  public void emit(Emitter emitter) {
    variable.accept(new VariableEmitLoadVisitor(this, emitter), context);
  }
}
