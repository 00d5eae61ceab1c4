/*
 * Singleton property loophole that grants visibility for any check type to a global property, when
 * the referencing type's version is below V160 and PackageVersionVisibility accepts access from
 * the referencing type to the property's defining type.
 */
package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.PackageVersionVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Allow global properties to be visible when they are package version visible.
 */
public class GlobalAccessorVisible implements PropertyLoophole {
  private static final GlobalAccessorVisible INSTANCE = new GlobalAccessorVisible();

  private GlobalAccessorVisible() {
  }

  public static GlobalAccessorVisible get() {
    return INSTANCE;
  }

  @Override
  public boolean isApplicableForCheckType(Visibility.CheckType checkType) {
    return true;
  }

  @Override
  public boolean isApplicableForDefiningTypeVersion(Version propertyDefiningVersion) {
    // The property's defining version is ignored; only the referencing type's version gates this
    // loophole.
    return true;
  }

  @Override
  public boolean isApplicableForReferencingTypeVersion(Version referencingVersion) {
    // Strictly below V160; a referencing type at V160 or later falls through to
    // PrivateSetterVisible, the last entry in the list.
    return referencingVersion.isLessThan(Version.V160);
  }

  /**
   * GLOBAL is read from the property's own modifiers rather than its accessors, and the
   * package-version check runs only for global properties, receiving the property's location.
   */
  @Override
  public boolean isVisibleThroughLoophole(
      AccessEvaluator accessEvaluator,
      Variable property,
      AstNode referencingNode,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod) {

    // check if global and package version visible
    return property.getModifiers().has(ModifierTypeInfos.GLOBAL) && PackageVersionVisibility.isPackageVersionVisible(
        accessEvaluator,
        referencingNode.getDefiningType(),
        property.getDefiningType(),
        property.getLoc());
  }
}
