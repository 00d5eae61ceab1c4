package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Per-resolver state for the field being declared and the field being assigned to, which changes
 * the forward-reference check. Reset it with clear() so one field's state never carries over to
 * the next.
 */
public class FieldContext {

  private FieldInfo declaration;
  private FieldInfo assignment;

  /**
   * Return true if the passed {@code field} should be considered an illegal forward reference
   * inside of the {@code method}. Legal cases include:
   *
   * <p>1. Fields referenced from a different class. In this case we don't really care where it was
   * referenced. 2. Fields that aren't initialized at the point of reference. This is either on a
   * static or instance field. 3. Non-field references. For example {@code method()}, or variables.
   *
   * <p>Illegal cases include:
   *
   * <p>1. Fields referenced from the same class before initialization.
   */
  public boolean isIllegalForwardReference(
      TypeInfo definingType, MethodInfo method, FieldInfo field, VariableVisitor.Context context) {
    // This is the declaration, so it's ok to continue.
    if (declaration == field) {
      return false;
    }

    // We want the defining type not to be equivalent so it checks super classes too.
    if (definingType != field.getDefiningType()) {
      // Identity comparison, so a field declared on a supertype or on another class is never
      // flagged, whatever its location.
      return false;
    }

    // Only do this for fields, not for method access.
    if (context.previous != IdentifierContext.NONE || context.referenceType == ReferenceType.METHOD) {
      return false;
    }

    // Always consider left assignments illegal.
    if (assignment == field) {
      return true;
    }

    boolean isInitialization =
        MethodUtil.isInitializationBlock(method)
            || method.isStaticInitialization()
            || MethodUtil.isTriggerInvoke(method)
            // Anonymous code block.
            || MethodUtil.isAnonymousExecute(method);

    // Flags only references from initialization blocks, static initialization, trigger bodies or
    // anonymous code whose location comes before the field's declaration. References from ordinary
    // methods are always legal.
    return isInitialization && Locations.lessThan(context.loc, field.getLoc());
  }

  public void setDeclaration(FieldInfo info) {
    this.declaration = info;
  }

  public void setAssignment(FieldInfo info) {
    this.assignment = info;
  }

  /**
   * Clears both slots so a stale declaration can't exempt, and a stale assignment can't flag, a
   * later field.
   */
  public void clear() {
    declaration = null;
    assignment = null;
  }
}
