package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * What precedes the last name of a variable or method reference: an optional dotted expression
 * and the qualifying names, with what validation bound them to.
 */
public interface ReferenceContext {
  /**
   * The node that traverses, validates and emits the qualifier.
   */
  Expression getExpression();

  /**
   * The expression before the names, or Expression.NOOP.
   */
  Expression getDottedExpression();

  /**
   * A label variable the names were bound to (Label.x, System.Label.ns.x), or null.
   */
  Variable getSpecialStatic();

  /**
   * The variables the qualifying names were bound to, in order.
   */
  List<Variable> getVariables();

  /**
   * The context of the last name: NONE when nothing qualifies it.
   */
  IdentifierContext getContext();

  /**
   * One context per bound variable; its previous tells what preceded that variable.
   */
  List<VariableVisitor.Context> getContexts();

  /**
   * The type the last name is looked up in.
   */
  TypeInfo getType(AstNode node);

  TypeInfo getFirstSObjectTypeInfo();

  boolean shouldPeelSObject();

  boolean isSafeNav();

  /**
   * The qualifying names, without the last name.
   */
  List<Identifier> getNames();

  /**
   * How many of the leading names were bound as a type name.
   */
  int getStaticNumberOfNamesBound();
}
