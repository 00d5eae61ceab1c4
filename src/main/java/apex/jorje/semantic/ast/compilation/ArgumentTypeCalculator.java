/*
 * Converts the optional type parameter names of a declaration into argument type infos through a
 * single shared instance. Names are compared without regard to case; a repeated name is reported
 * as an error on the node at that name's location and left out of the result. For example, T, K, t
 * gives the types T and K plus one duplicate error for t.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreSets;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

class ArgumentTypeCalculator {

  private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

  private ArgumentTypeCalculator() {
  }

  static ArgumentTypeCalculator get() {
    return INSTANCE;
  }

  List<TypeInfo> toArgumentTypes(Errors errors, AstNode node, Optional<List<Identifier>> typeArguments) {
    if (typeArguments.isPresent()) {
      List<TypeInfo> argumentTypes = new ArrayList<>(typeArguments.get().size());
      // A case-insensitive set, so "Key" and "KEY" count as the same parameter.
      Set<String> names = MoreSets.newCaseInsensitiveSet();
      for (Identifier identifier : typeArguments.get()) {
        //Check for duplicate type parameters
        if (names.contains(identifier.getValue())) {
          // Only the later duplicate is flagged; the first spelling stays in the result.
          errors.markInvalid(node, identifier.getLoc(),
              I18nSupport.getLabel("duplicate.type.parameter", identifier.getValue()));
        } else {
          names.add(identifier.getValue());
          argumentTypes.add(ArgumentTypeInfo.create(identifier.getValue()));
        }
      }
      return argumentTypes;
    }
    // An absent list gives an empty immutable list, whereas a present one, even if empty, gives a
    // mutable ArrayList.
    return ImmutableList.of();
  }
}
