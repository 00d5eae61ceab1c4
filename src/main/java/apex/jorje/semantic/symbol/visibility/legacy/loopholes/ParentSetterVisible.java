/*
 * Singleton loophole for writes from a referencing type below V182 whose defining type passes
 * TypeInfoUtil.isAncestor against the property's defining type. The property and its getter must
 * be global, public or protected, and neither getter nor setter may carry HIDDEN. The steps are
 * ordered cheapest-reject-first and each failure returns false at once.
 */
package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Allow properties to be visible writable through a parent/child type relationship.
 */
class ParentSetterVisible implements PropertyLoophole {
  private static final ParentSetterVisible INSTANCE = new ParentSetterVisible();

  private ParentSetterVisible(){}

  public static ParentSetterVisible get() {
    return INSTANCE;
  }

  /**
   * Any one of the three modifiers suffices; a group with none of them, such as a private one,
   * fails.
   */
  private static boolean isGlobalOrPublicOrProtected(ModifierGroup modifierGroup) {
    return
        modifierGroup.has(ModifierTypeInfos.GLOBAL)
        || modifierGroup.has(ModifierTypeInfos.PUBLIC)
        || modifierGroup.has(ModifierTypeInfos.PROTECTED);
  }

  @Override
  public boolean isApplicableForCheckType(Visibility.CheckType checkType) {
    return checkType == Visibility.CheckType.CALLER_WRITE;
  }

  @Override
  public boolean isApplicableForDefiningTypeVersion(Version propertyDefiningVersion) {
    return true;
  }

  @Override
  public boolean isApplicableForReferencingTypeVersion(Version referencingVersion) {
    // Strictly below V182; the property's defining version is not considered.
    return referencingVersion.isLessThan(Version.V182);
  }

  @Override
  public boolean isVisibleThroughLoophole(
      AccessEvaluator accessEvaluator,
      Variable property,
      AstNode referencingNode,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod) {

    // do a type ancestor check
    if (!TypeInfoUtil.isAncestor(referencingNode.getDefiningType(), property.getDefiningType())) {
      // Without the type relationship no modifier is examined at all.
      return false;
    }

    // verify property and getter modifiers are global, public or protected.
    // make sure neither getter nor setter has hidden on it, or else it's not visible.

    if (!isGlobalOrPublicOrProtected(property.getModifiers())) {
      return false;
    }

    // Getter modifiers are gathered as a CALLER_READ check would see them, even though the
    // loophole only serves write checks.
    ModifierGroup getterModifiers = property.accept(Visibility.GET_VARIABLE_MODIFIERS, Visibility.CheckType.CALLER_READ);
    if (getterModifiers.has(ModifierTypeInfos.HIDDEN)) {
      return false;
    }

    // A getter with no explicit global, public or protected modifier fails here even when it is
    // not hidden.
    if (!isGlobalOrPublicOrProtected(getterModifiers)) {
      return false;
    }

    ModifierGroup setterModifiers = property.accept(Visibility.GET_VARIABLE_MODIFIERS, Visibility.CheckType.CALLER_WRITE);
    if (setterModifiers.has(ModifierTypeInfos.HIDDEN)) {
      return false;
    }

    // The setter's access level beyond HIDDEN is never examined, so for example a private setter
    // still passes once the other checks succeed.
    return true;
  }
}
