/*
 * Builds the message for a variable that failed to resolve. When the referenced type is the page
 * type, the name is reported as a missing page, qualified with the caller's namespace. Any other
 * type gets the generic missing-variable message.
 */
package apex.jorje.semantic.ast.expression;

import apex.common.base.MoreStrings;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;

class VariableErrorMessageOverride {
  private VariableErrorMessageOverride() {}

  public static String get(
      SymbolResolver symbols, TypeInfo referencingType, TypeInfo referenceType, String name) {
    // Example: with caller namespace ns, "foo" becomes "ns__foo". "NS__foo" is kept as it is,
    // because the prefix check ignores case.
    if (TypeInfoEquivalence.isEquivalent(referenceType, symbols.getPageTypeInfo())) {
      Namespace callerNamespace = referencingType.getNamespace();

      // Prefix the caller's namespace unless the name already carries it.
      String namespacedName =
          beginsWithNamespaceAndSeparator(name, callerNamespace)
              ? name
              : callerNamespace + "__" + name;

      return I18nSupport.getLabel("page.does.not.exist", namespacedName);
    } else {
      return I18nSupport.getLabel("variable.does.not.exist", name);
    }
  }

  @VisibleForTesting
  static boolean beginsWithNamespaceAndSeparator(String name, Namespace namespace) {
    // An empty or null namespace counts as already present, so nothing is prefixed. Otherwise the
    // name must start with the namespace's global form, ignoring case, followed directly by "__".
    // For namespace abc, "abc__x" passes and "abcx" fails.
    return Namespace.isEmptyOrNull(namespace)
        || (MoreStrings.startsWithIgnoreCase(name, namespace.getGlobal())
            && name.regionMatches(namespace.getGlobal().length(), "__", 0, 2));
  }
}
