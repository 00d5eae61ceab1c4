/*
 * Singleton loophole that grants visibility for every check type and version when the property is
 * defined in a trigger unit and is referenced from that same trigger type. Being second in
 * PropertyLoopholes.ALL, it is the first loophole consulted for read checks.
 */
package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Allow triggers to pass visibility checks to their own properties.
 * This is really anything that is in a trigger.
 */
class TriggerAccessorVisible implements PropertyLoophole {
  private static final TriggerAccessorVisible INSTANCE = new TriggerAccessorVisible();

  private TriggerAccessorVisible(){}

  public static TriggerAccessorVisible get() {
    return INSTANCE;
  }

  @Override
  public boolean isApplicableForCheckType(Visibility.CheckType checkType) {
    // Both read and write checks are accepted, unlike the four write-only loopholes.
    return true;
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

    // The unit type is tested first, then type equality, so a class referencing a trigger's
    // property, or one trigger referencing another's, fails.
    return
        property.getDefiningType().getUnitType() == UnitType.TRIGGER
        && property.getDefiningType().equals(referencingNode.getDefiningType());
  }
}
