/*
 * Decides whether a property, reference expression or test-referenced static member counts as
 * visible under the older visibility rules, using only static methods and no shared state.
 * isPropertyVisible rejects anything that is not a property, then accepts a public accessor when
 * the referencing type's version is below V160, and otherwise walks PropertyLoopholes.ALL in list
 * order. isReferenceExpressionVisible tries the pre-182 check in
 * ReferenceExpressionLegacyVisibility before its SObject check.
 * isMemberTestVisibleViaLegacyBehavior applies only when both types are at or below
 * COMPILER_RELEASE, and only to static fields and methods.
 */
package apex.jorje.semantic.symbol.visibility.legacy;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.legacy.loopholes.PropertyLoophole;
import apex.jorje.semantic.symbol.visibility.legacy.loopholes.PropertyLoopholes;
import apex.jorje.services.Version;

/**
 * Legacy visibility algorithm, kept for code units compiled against older versions.
 */
public class LegacyVisibility {

  /**
   * Returns true if either of two independent routes accepts the property; both routes read
   * versions from the code unit details of the defining types.
   */
  public static boolean isPropertyVisible(
      AccessEvaluator accessEvaluator,
      AstNode referencingNode,
      Variable variable,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod,
      Visibility.CheckType checkType) {

    // Fields, locals and any other member type are never made visible on this path, so the
    // loophole list is not consulted for them.
    if (variable.getMemberType() != Member.Type.PROPERTY) {
      return false;
    }

    // The || short-circuits, so when the version-gated public accessor check passes, no loophole's
    // isVisibleThroughLoophole is ever called.
    return isPropertyPublicAndVisibleToOtherNamespaces(
           referencingNode.getDefiningType().getCodeUnitDetails().getVersion(),
           variable,
           checkType)
        ||
        isPropertyLegacyVisible(
            accessEvaluator,
            referencingNode,
            variable,
            referencedFromTestMethod,
            checkType);
  }

  public static boolean isReferenceExpressionVisible(
      AccessEvaluator accessEvaluator,
      AstNode referencingNode,
      Variable variable,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod,
      Visibility.CheckType checkType,
      VariableVisitor.Context context) {

    // When the context marks this variable as the last one, neither legacy reference-expression
    // rule is tried and the result is false.
    if (context.isLast) {
      return false;
    }

    // first check to see if the old visibility algorithm works
    boolean isVersionedVisible = ReferenceExpressionLegacyVisibility.isReferenceExpressionVisiblePre182(
        accessEvaluator,
        referencingNode.getDefiningType(),
        variable,
        referencedFromTestMethod,
        checkType,
        context.referenceType);

    if (isVersionedVisible) {
      return true;
    }

    // next, check the legacy SObject reference expression visibility
    return ReferenceExpressionLegacyVisibility.isSObjectReferenceExpressionVisible(referencingNode, context.referenceType);
  }

  /**
   * Get or setter public modifier in different namespaces are compatible for version < V160.
   */
  private static boolean isPropertyPublicAndVisibleToOtherNamespaces(
      Version referencingTypeVersion,
      Variable property,
      Visibility.CheckType checkType) {

    // The check type is passed through to the visitor, so a read check and a write check can get
    // different modifier groups for the same property.
    ModifierGroup accessorModifiers = property.accept(Visibility.GET_VARIABLE_MODIFIERS, checkType);

    // The version test uses the referencing type only; for example, a public accessor referenced
    // from code below V160 passes, while the same accessor referenced from V160 or later does not.
    return accessorModifiers.has(ModifierTypeInfos.PUBLIC) && referencingTypeVersion.isLessThan(Version.V160);
  }

  /**
   * Checks to see if a property is visible via legacy behavior surrounding incompatible visibilities
   * for accessors.
   */
  private static boolean isPropertyLegacyVisible(
      AccessEvaluator accessEvaluator,
      AstNode referencingNode,
      Variable property,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod,
      Visibility.CheckType checkType) {

    // List order matters because the first loophole that both applies and grants visibility
    // returns true; later loopholes are skipped, and an empty list yields false.
    for (PropertyLoophole loophole : PropertyLoopholes.ALL) {
      Version definingTypeVersion = property.getDefiningType().getCodeUnitDetails().getVersion();
      Version referencingTypeVersion = referencingNode.getDefiningType().getCodeUnitDetails().getVersion();

      // All three gates must hold, and && stops at the first failure; for example, a CALLER_READ
      // check leaves only TriggerAccessorVisible and GlobalAccessorVisible applicable, because the
      // other four accept only CALLER_WRITE.
      boolean isLoopholeApplicable =
          loophole.isApplicableForCheckType(checkType) &&
          loophole.isApplicableForDefiningTypeVersion(definingTypeVersion) &&
          loophole.isApplicableForReferencingTypeVersion(referencingTypeVersion);

      // The loophole's own visibility test runs only after its applicability gates have passed.
      if (isLoopholeApplicable &&
          loophole.isVisibleThroughLoophole(accessEvaluator, property, referencingNode, referencedFromTestMethod)) {

        return true;
      }
    }

    return false;
  }

  /**
   * Perform special handling of visibility for test methods referencing
   *   static members of other classes.
   */
  public static boolean isMemberTestVisibleViaLegacyBehavior(
      AccessEvaluator accessEvaluator,
      TypeInfo referencingType,
      Member member,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod) {

    // Both versions are needed because the legacy rule is switched off if either side is newer.
    Version referencingTypeVersion = referencingType.getCodeUnitDetails().getVersion();
    Version memberVersion = member.getDefiningType().getCodeUnitDetails().getVersion();

    // the legacy behavior only applies when both versions are <= COMPILER_RELEASE
    if (referencingTypeVersion.isGreaterThan(Version.COMPILER_RELEASE)
        || memberVersion.isGreaterThan(Version.COMPILER_RELEASE)) {
      return false;
    }

    // Test visibility is judged against the member's defining type and that type's modifiers, not
    // the member's own access modifiers.
    TypeInfo memberDefiningType = member.getDefiningType();
    return
        isStaticFieldOrMethod(member)
            && Visibility.isMemberTestVisible(
            accessEvaluator,
            referencingType,
            memberDefiningType,
            memberDefiningType.getModifiers(),
            referencedFromTestMethod);
  }

  /**
   * Only fields and methods count; a static property or any other member type makes the legacy
   * test behavior inapplicable.
   */
  private static boolean isStaticFieldOrMethod(Member member) {
    Member.Type memberType = member.getMemberType();

    return (memberType == Member.Type.FIELD || memberType == Member.Type.METHOD) &&
        member.getModifiers().has(ModifierTypeInfos.STATIC);
  }
}
