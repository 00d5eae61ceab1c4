package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * The qualifier of a variable or method reference (dotted?.a.b before the last name). Validation
 * binds the names to a type, a label or a chain of variables; its type is the type the last name
 * is looked up in.
 */
public class ReferenceExpression extends Expression implements ReferenceContext {
  private final ReferenceType referenceType;
  private final Expression dottedExpression;
  private final boolean isSafeNav;
  private final List<Identifier> names;
  private final Identifier lastName;

  private Variable specialStatic;
  private List<Variable> variables = ImmutableList.of();
  private List<VariableVisitor.Context> contexts = ImmutableList.of();
  private IdentifierContext context = IdentifierContext.NONE;
  private TypeInfo firstSObjectTypeInfo;
  private boolean shouldPeelSObject;
  private int staticNumberOfNamesBound;

  private ReferenceExpression(
      AstNode parentExpr,
      ReferenceType referenceType,
      Optional<Expr> dottedExpr,
      boolean isSafeNav,
      List<Identifier> names,
      Identifier lastName) {
    // Located where the qualifier starts: the dotted expression, else the first name.
    super(
        parentExpr,
        dottedExpr
            .map(Locations::from)
            .orElseGet(() -> names.isEmpty() ? lastName.getLoc() : names.get(0).getLoc()));
    this.referenceType = referenceType;
    this.isSafeNav = isSafeNav;
    this.names = names;
    this.lastName = lastName;
    this.dottedExpression =
        dottedExpr.map(x -> AstNodes.get().create(this, x)).orElse(Expression.NOOP);
  }

  /**
   * The qualifier of lastName in parentExpr, which is a variable or method reference.
   */
  public static ReferenceContext create(
      AstNode parentExpr,
      ReferenceType referenceType,
      Optional<Expr> dottedExpr,
      boolean isSafeNav,
      List<Identifier> qualifierNames,
      Identifier lastName) {
    return new ReferenceExpression(
        parentExpr, referenceType, dottedExpr, isSafeNav, qualifierNames, lastName);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      dottedExpression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    throw new UnsupportedOperationException(
        "TODO: validate the dotted expression, then bind the names (StaticLabelBind, a type name, "
            + "or variables from the dotted type, the locals or the defining type, for "
            + referenceType
            + " of "
            + lastName
            + "), setting specialStatic, variables, contexts, context, type, firstSObjectTypeInfo, "
            + "shouldPeelSObject and staticNumberOfNamesBound");
  }

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException(
        "TODO: emit the dotted expression (null-checked to the parent's short-circuit label when "
            + "safe navigation) and load each bound variable through the emitter's variable "
            + "visitor, leaving the target object of the last name on the stack");
  }

  @Override
  public Expression getExpression() {
    return this;
  }

  @Override
  public Expression getDottedExpression() {
    return dottedExpression;
  }

  @Override
  public Variable getSpecialStatic() {
    return specialStatic;
  }

  @Override
  public List<Variable> getVariables() {
    return variables;
  }

  @Override
  public IdentifierContext getContext() {
    return context;
  }

  @Override
  public List<VariableVisitor.Context> getContexts() {
    return contexts;
  }

  /**
   * The bound type, or for a bare name the referencing node's own defining type.
   */
  @Override
  public TypeInfo getType(AstNode node) {
    return getType() == null ? node.getDefiningType() : getType();
  }

  @Override
  public TypeInfo getFirstSObjectTypeInfo() {
    return firstSObjectTypeInfo;
  }

  @Override
  public boolean shouldPeelSObject() {
    return shouldPeelSObject;
  }

  @Override
  public boolean isSafeNav() {
    return isSafeNav;
  }

  @Override
  public List<Identifier> getNames() {
    return names;
  }

  @Override
  public int getStaticNumberOfNamesBound() {
    return staticNumberOfNamesBound;
  }
}
