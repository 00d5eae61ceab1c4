package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import java.util.Comparator;

/**
 * Order is constructors, then instance methods, then static methods, then property accessors. Ties
 * are broken by name. Example: static a, instance B, accessor c, constructor gives constructor, B,
 * a, c.
 */
public final class EmitOrder implements Comparator<Method> {
  private static final EmitOrder INSTANCE = new EmitOrder();

  private EmitOrder() {
  }

  public static EmitOrder get() {
    return INSTANCE;
  }

  @Override
  public int compare(Method leftMethod, Method rightMethod) {
    final MethodInfo left = leftMethod.getMethodInfo();
    final MethodInfo right = rightMethod.getMethodInfo();

    // All constructors will be generated before any other methods;
    if (left.isConstructor() && !right.isConstructor()) {
      return -1; // Left then right.
    } else if (!left.isConstructor() && right.isConstructor()) {
      return 1; // Right then left.
    } else if (left.isConstructor() && right.isConstructor()) {
      // Constructors all compare equal and names are not consulted, so a stable sort keeps their
      // input order.
      return 0;
    }

    // All property accessors must be generated after any other methods.
    if (left.isPropertyAccessor() && !right.isPropertyAccessor()) {
      return 1; // Right then left.
    } else if (!left.isPropertyAccessor() && right.isPropertyAccessor()) {
      return -1; // Left then right.
    } else if (left.isPropertyAccessor() && right.isPropertyAccessor()) {
      // The same holds for accessors: they are equal to each other and keep their input order
      // under a stable sort.
      return 0;
    }

    // All static methods must be generated later than non-static methods.
    if (left.getModifiers().has(ModifierTypeInfos.STATIC)
      && !right.getModifiers().has(ModifierTypeInfos.STATIC)) {
      return 1;
    } else if (!left.getModifiers().has(ModifierTypeInfos.STATIC)
      && right.getModifiers().has(ModifierTypeInfos.STATIC)) {
      return -1;
    }

    // Case-insensitive, so names differing only by case compare equal.
    return String.CASE_INSENSITIVE_ORDER.compare(left.getName(), right.getName());
  }
}
