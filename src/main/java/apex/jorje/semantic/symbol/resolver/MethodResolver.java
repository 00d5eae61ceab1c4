package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureEquivalence;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.signature.SignatureUtil;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import java.util.Collection;
import java.util.List;

/**
 * TODO: All of this needs to be revisited and "fixed". As written today, some of this logic does
 * not match what we do in ASTs and symbol resolution. Need to take a pass at the method a
 * resolution and make sure we have it correct.
 */
class MethodResolver {

  /**
   * The type where the reference originated from. As opposed to the type containing the method (and
   * needed for hidden virtual methods).
   *
   * <p>TODO: This is the wrong thing I think. This only allows hidden virtual methods to work now.
   * They should probably work from the type being looked up anyways.
   */
  private final TypeInfo referencingType;

  /**
   * referencingType is used only for approximate matching, not for exact signature lookup.
   */
  MethodResolver(TypeInfo referencingType) {
    this.referencingType = referencingType;
  }

  Result<MethodInfo> lookup(
      IdentifierContext context, TypeInfo type, String methodName, List<TypeInfo> parameterTypes) {
    // Constructors are searched only on the type itself, never on supertypes or enclosing types.
    if (SignatureUtil.isConstructor(methodName)) {
      return lookup(type, type.methods(), methodName, parameterTypes, MethodLookupMode.CONSTRUCTORS);
    }

    Result<MethodInfo> result = Result.none();
    // The order follows the context: OBJECT and NONE try instance methods first, STATIC tries
    // statics first. Any other context skips both and goes straight to the enclosing-type search.
    switch (context) {
      case OBJECT:
      case NONE:
        result = lookupInstance(type, methodName, parameterTypes);
        if (result.hasResult()) {
          return result;
        }

        result = lookupStatic(type, methodName, parameterTypes);
        break;
      case STATIC:
        result = lookupStatic(type, methodName, parameterTypes);
        if (result.hasResult()) {
          return result;
        }

        result = lookupInstance(type, methodName, parameterTypes);
        break;

      default:
        break;
    }

    if (result.hasResult()) {
      return result;
    }

    return lookupStaticInEnclosingType(type, methodName, parameterTypes);
  }

  /**
   * Try to find the method as a static in the most immediate enclosing outerclass or any of its
   * supertypes while the contextual type is an inner type.
   *
   * <p>Imagine that we have:
   *
   * <p>Class A { static String doIt(); Class C extends B { Class D { void doStuff() { // Static,
   * defined in B. // getEnclosingType should be C. doIt(); } } } Class B { } }
   *
   * <p>We need this to work, the user can quite easily call {@code doIt}.
   */
  private Result<MethodInfo> lookupStaticInEnclosingType(
      TypeInfo type, String methodName, List<TypeInfo> parameterTypes) {

    // Walks the type and its supertypes. For each inner type it searches the statics of its
    // immediate enclosing type, including that type's supertypes. The first match wins.
    for (TypeInfo parent : new SuperTypeIterable(type)) {
      if (TypeInfoUtil.isInnerType(parent)) {
        Result<MethodInfo> result = lookupStatic(parent.getEnclosingType(), methodName, parameterTypes);
        if (result.hasResult()) {
          return result;
        }
      }
    }

    return Result.none();
  }

  private Result<MethodInfo> lookupStatic(
      TypeInfo type, String methodName, List<TypeInfo> parameterTypes) {
    // Return early if this is an SObject type, otherwise walk up its parents
    if (type.getBasicType() == BasicType.SOBJECT) {
      return lookup(type, type.methods(), methodName, parameterTypes, MethodLookupMode.STATICS);
    }

    for (TypeInfo parent : new SuperTypeIterable(type)) {
      Result<MethodInfo> result = lookup(
          parent, parent.methods(), methodName, parameterTypes, MethodLookupMode.STATICS
      );
      if (result.hasResult()) {
        return result;
      }
    }

    return Result.none();
  }

  private Result<MethodInfo> lookupInstance(
      TypeInfo type, String methodName, List<TypeInfo> parameterTypes) {
    // First, do the search looking on to the subclasses.
    Result<MethodInfo> virtualResult = lookup(type, type.virtualMethods(), methodName, parameterTypes, MethodLookupMode.INSTANCE);
    if (virtualResult.hasResult()) {
      return virtualResult;
    }

    // Only interfaces search their parent interfaces here. For other unit types, only
    // virtualMethods() is consulted.
    if (type.getUnitType() == UnitType.INTERFACE) {
      for (TypeInfo parent : type.parents().allInterfaces()) {
        Result<MethodInfo> result = lookup(
            parent, parent.methods(), methodName, parameterTypes, MethodLookupMode.INSTANCE
        );
        if (result.hasResult()) {
          return result;
        }
      }
    }

    return Result.none();
  }

  private Result<MethodInfo> lookup(
      TypeInfo definingType,
      MethodTable methods,
      String methodName,
      List<TypeInfo> parameterTypes,
      MethodLookupMode lookupMode) {
    Signature signature = SignatureFactory.create(methodName, TypeInfos.VOID, parameterTypes);

    MethodInfo exactMethod;
    // For Apex source types with type arguments, the table's keyed lookup is skipped. Every method
    // of the mode is scanned for an equivalent signature instead. A second equivalent match
    // returns an ambiguous bind at once, without trying approximate matches.
    if (definingType.getCodeUnitDetails().isApexSourceBased() && !definingType.getTypeArguments().isEmpty()) {
      MethodInfo possibleMethod = null;
      for (MethodInfo method : getMethods(methods, lookupMode)) {
        if (SignatureEquivalence.isEquivalent(method.getSignature(), signature)) {
          if (possibleMethod != null) {
            return MethodUtil.ambiguousBind(methodName, parameterTypes);
          }

          possibleMethod = method;
        }
      }

      exactMethod = possibleMethod;
    } else {
      exactMethod = methods.get(signature);
    }

    if (exactMethod != null) {
      switch (lookupMode) {
        case INSTANCE:
          if (exactMethod.getModifiers().not(ModifierTypeInfos.STATIC)) {
            return Result.of(exactMethod);
          }
          // We have an exact signature match, but we are looking for an instance method, so we'll
          // fall through and continue the search in the approximate case.
          break;

        case CONSTRUCTORS:
          if (exactMethod.getGenerated().isUserDefined()) {
            return Result.of(exactMethod);
          }
          // Otherwise a static exact match is still accepted below.
        case STATICS:
          if (exactMethod.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return Result.of(exactMethod);
          }
          break;

        default:
          // This shouldn't happen.
          break;
      }
    }

    // Search it again, but just look for approximate matches.
    return methods.getApproximate(referencingType, methodName, parameterTypes, lookupMode);
  }

  private Collection<MethodInfo> getMethods(MethodTable methods, MethodLookupMode lookupMode) {
    switch (lookupMode) {
      case CONSTRUCTORS:
        return methods.getConstructors();
      case STATICS:
        return methods.getStatics();
      case INSTANCE:
        return methods.getInstance();

      default:
        // Unreachable for the three modes handled above. A new mode must be added here.
        throw new UnsupportedOperationException("unknown lookup mode: " + lookupMode);
    }
  }
}
