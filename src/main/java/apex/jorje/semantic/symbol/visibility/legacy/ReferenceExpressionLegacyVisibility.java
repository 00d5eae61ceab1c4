package apex.jorje.semantic.symbol.visibility.legacy;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.ReferenceContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Visibility rules that older versions applied to the inner parts of a reference expression.
 */
public final class ReferenceExpressionLegacyVisibility {
  private ReferenceExpressionLegacyVisibility() {
  }

  /**
   * Before V182 a part before the last of a reference expression was only read, whatever the
   * expression did with the last part, so it needed only to be readable.
   */
  public static boolean isReferenceExpressionVisiblePre182(
      AccessEvaluator accessEvaluator,
      TypeInfo referencingType,
      Variable variable,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod,
      Visibility.CheckType checkType,
      ReferenceType referenceType) {
    return referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V182)
        && Visibility.isMemberVariableVisible(
            accessEvaluator, referencingType, variable, referencedFromTestMethod, Visibility.CheckType.CALLER_READ);
  }

  /**
   * A reference expression that goes through an SObject passes, whatever it then reaches.
   */
  public static boolean isSObjectReferenceExpressionVisible(AstNode referencingNode, ReferenceType referenceType) {
    ReferenceContext reference = referencingNode instanceof ReferenceContext
        ? (ReferenceContext) referencingNode
        : referencingNode instanceof VariableExpression
            ? ((VariableExpression) referencingNode).getReferenceContext()
            : null;
    return reference != null && reference.getFirstSObjectTypeInfo() != null;
  }
}
