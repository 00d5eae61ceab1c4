package apex.jorje.semantic.symbol.visibility.legacy;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;

/**
 * Visibility rules that older versions applied to the inner parts of a reference expression.
 */
public final class ReferenceExpressionLegacyVisibility {
  private ReferenceExpressionLegacyVisibility() {
  }

  public static boolean isReferenceExpressionVisiblePre182(
      AccessEvaluator accessEvaluator,
      TypeInfo referencingType,
      Variable variable,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod,
      Visibility.CheckType checkType,
      ReferenceType referenceType) {
    throw new UnsupportedOperationException("TODO: the pre-V182 rule for a non-last part of a reference expression");
  }

  public static boolean isSObjectReferenceExpressionVisible(AstNode referencingNode, ReferenceType referenceType) {
    throw new UnsupportedOperationException("TODO: the legacy rule that lets a reference expression pass through SObject fields");
  }
}
