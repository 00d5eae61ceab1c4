/*
 * Singleton loophole that accepts a write to a property whose defining type is at V154 or earlier,
 * whenever the setter modifiers resolve to the HIDDEN access type; the referencing type's version
 * plays no part.
 */
package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Allow properties to be visible writable even if the property has no setter,
 * for properties defined in V154 or earlier.
 */
class OmittedSetterVisible implements PropertyLoophole {
  private static final OmittedSetterVisible INSTANCE = new OmittedSetterVisible();

  private OmittedSetterVisible(){}

  public static OmittedSetterVisible get() {
    return INSTANCE;
  }

  @Override
  public boolean isApplicableForCheckType(Visibility.CheckType checkType) {
    // Reads are never granted here; only CALLER_WRITE checks reach the setter test.
    return checkType == Visibility.CheckType.CALLER_WRITE;
  }

  @Override
  public boolean isApplicableForDefiningTypeVersion(Version propertyDefiningVersion) {
    // Inclusive bound: a property defined at exactly V154 qualifies, but one defined in any later
    // version does not.
    return propertyDefiningVersion.isLessThanOrEqual(Version.V154);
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

    // The setter's modifiers are fetched explicitly for CALLER_WRITE, matching the only check type
    // this loophole accepts.
    ModifierGroup setterModifiers = property.accept(Visibility.GET_VARIABLE_MODIFIERS, Visibility.CheckType.CALLER_WRITE);
    // Visibility is granted only when AccessType.get classifies the setter as HIDDEN; any other
    // access type leaves the decision to later loopholes.
    return Visibility.AccessType.HIDDEN == Visibility.AccessType.get(setterModifiers, true);
  }
}
