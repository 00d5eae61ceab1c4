package apex.jorje.semantic.symbol.visibility.legacy.loopholes;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * A loophole is consulted only when all three isApplicable methods return true.
 * isVisibleThroughLoophole can then grant visibility that the normal rule refused. Implementations
 * here are stateless singletons.
 */
public interface PropertyLoophole {

  /**
   * Is the loophole applicable for the check type?
   */
  boolean isApplicableForCheckType(Visibility.CheckType checkType);

  /**
   * Is the loophole applicable for the version of the defining type?
   */
  boolean isApplicableForDefiningTypeVersion(Version propertyDefiningVersion);

  /**
   * Is the loophole applicable for the version of the referencing type?
   */
  boolean isApplicableForReferencingTypeVersion(Version referencingVersion);

  /**
   * determines whether a variable is visible through legacy behavior
   *
   * @param accessEvaluator - defines whether we can traverse from referencing type to the destination type
   */
  boolean isVisibleThroughLoophole(
      AccessEvaluator accessEvaluator,
      Variable property,
      AstNode referencingNode,
      Visibility.ReferencedFromTestMethod referencedFromTestMethod);
}
