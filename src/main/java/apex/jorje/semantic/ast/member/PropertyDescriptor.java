package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * The accessor methods of a property; an accessor the property does not declare is null.
 */
public interface PropertyDescriptor {
  MethodInfo getGetter();

  MethodInfo getSetter();
}
