/*
 * Singleton loophole that accepts a write when the referencing node is found to be part of a
 * postfix expression or an increment/decrement prefix expression, and the property is readable
 * there through a CALLER_READ check. Two visitors cooperate through one BooleanScope: the outer
 * one finds variable expressions under the referencing node and runs the inner one on each
 * defining node. It applies to all versions.
 */
package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BooleanScope;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Allow private setter properties to be visible for prefix and postfix operations
 * when the property can be read.
 */
public class PrivateSetterVisible implements PropertyLoophole {
  /**
   * The visitors below are stateless apart from the BooleanScope they are handed, so one shared
   * instance serves every call.
   */
  private static final PrivateSetterVisible INSTANCE = new PrivateSetterVisible();

  // Whether a prefix or postfix expression involves an inc or dec operator.
  private static final AstVisitor<BooleanScope> IS_PREFIX_OR_POSTFIX_EXPRESSION =
      new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(PostfixExpression node, BooleanScope scope) {
          // Any postfix expression counts, with no check of its operator.
          scope.setValue(true);
        }

        @Override
        public void visitEnd(PrefixExpression node, BooleanScope scope) {
          // Each visit sets the scope rather than OR-ing into it, so a later visit can overwrite
          // an earlier true.
          scope.setValue(node.getOp().isIncOrDec());
        }
      };

  // Determines whether the defining node of a variable expression is a prefix or postfix
  // expression involving an increment or decrement operator.
  private static final AstVisitor<BooleanScope> IS_IN_PREFIX_OR_POSTFIX_EXPRESSION =
      new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(VariableExpression node, BooleanScope scope) {
          // Traversal goes to the node returned by getDefiningNode, so the prefix/postfix test
          // looks at that node rather than at the variable expression itself.
          node.getDefiningNode().traverse(IS_PREFIX_OR_POSTFIX_EXPRESSION, scope);
        }
      };

  private PrivateSetterVisible() {
  }

  private static boolean isInPrefixOrPostfixExpression(AstNode node) {
    // The scope starts as false, so a node containing no variable expression, or whose defining
    // nodes are not matched, yields false.
    return BooleanScope.evaluate(node, IS_IN_PREFIX_OR_POSTFIX_EXPRESSION, false);
  }

  public static PrivateSetterVisible get() {
    return INSTANCE;
  }

  @Override
  public boolean isApplicableForCheckType(Visibility.CheckType checkType) {
    // Read checks never reach this loophole.
    return checkType == Visibility.CheckType.CALLER_WRITE;
  }

  @Override
  public boolean isApplicableForDefiningTypeVersion(Version propertyDefiningVersion) {
    return true;
  }

  @Override
  public boolean isApplicableForReferencingTypeVersion(Version referencingVersion) {
    return true;
  }

  @Override
  public boolean isVisibleThroughLoophole(
      AccessEvaluator accessEvaluator,
      Variable property,
      AstNode referencingNode,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod) {

    // The prefix/postfix test runs first; for example, count++ on a property with a public getter
    // and private setter passes, while count = 1 fails the first test and readability is never
    // checked.
    return
        isInPrefixOrPostfixExpression(referencingNode) &&
        Visibility.isMemberVariableVisible(
            accessEvaluator,
            referencingNode.getDefiningType(),
            property,
            referencedFromTestMethod,
            Visibility.CheckType.CALLER_READ);
  }
}
