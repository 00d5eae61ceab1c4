/*
 * Singleton loophole that lets a write to a static property pass, at any version, whenever
 * Visibility.isMemberVariableVisible accepts a read of that property from the referencing node's
 * defining type.
 */
package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Allow static properties to be writable.
 *
 * This loophole says it's visible if it can be read.
 */
class StaticPropertySetterVisible implements PropertyLoophole {
  private static final StaticPropertySetterVisible INSTANCE = new StaticPropertySetterVisible();

  private StaticPropertySetterVisible() {
  }

  public static StaticPropertySetterVisible get() {
    return INSTANCE;
  }

  @Override
  public boolean isApplicableForCheckType(Visibility.CheckType checkType) {
    // Only CALLER_WRITE checks apply; read checks are left to the other rules.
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

    // The setter's own modifiers are never consulted; for example, a static property with a public
    // getter and private setter becomes writable wherever it is readable.
    return property.getModifiers().has(ModifierTypeInfos.STATIC) && Visibility.isMemberVariableVisible(
        accessEvaluator,
        referencingNode.getDefiningType(),
        property,
        referencedFromTestMethod,
        Visibility.CheckType.CALLER_READ);
  }
}
