/*
 * Resolves a dotted name to a label member when it has the shape label[.ns] or system.label[.ns]
 * followed by the label name. The public entry lowercases the first one or two elements and hands
 * them to the shape check, which picks a namespace and passes it to the private lookup. That
 * lookup gets the namespace's label type from the symbol resolver, then a static load variable
 * named by lastName on it. Null comes back without an error for other shapes and for missing label
 * types; an unknown label name is reported on the node.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.List;
import java.util.Objects;

final class StaticLabelBind {
  private StaticLabelBind() {}

  /**
   * Needs at least one element in names. The second element is read only when size exceeds one.
   */
  static Variable bindToLabel(
      ValidationScope validationScope,
      AstNode node,
      TypeInfo referencingType,
      List<Identifier> names,
      Identifier lastName,
      int size) {
    String firstLower = names.get(0).getValue().toLowerCase();
    String secondLower = (size > 1) ? names.get(1).getValue().toLowerCase() : null;
    return bindToLabel(
        validationScope,
        node,
        referencingType,
        names,
        lastName,
        size,
        firstLower,
        secondLower);
  }

  static Variable bindToLabel(
      ValidationScope validationScope,
      AstNode node,
      TypeInfo referencingType,
      List<Identifier> names,
      Identifier lastName,
      int size,
      String firstLower,
      String secondLower) {
    // Examples: [Label] with size 1 uses the empty namespace, and [Label, myns] with size 2 parses
    // "myns". The "label" comparison uses the lowercased text, so Label and LABEL both match.
    if ((size == 1 || size == 2) && Objects.equals("label", firstLower)) {
      Namespace namespace =
          size == 1 ? Namespaces.EMPTY : Namespaces.parse(names.get(1).getValue());

      return bindToLabel(validationScope, node, referencingType, namespace, lastName);
    } else if ((size == 2 || size == 3)
        && Objects.equals("system", firstLower)
        && Objects.equals("label", secondLower)) {

      // Same as the label case, shifted by one element: [System, Label] uses the empty namespace,
      // and [System, Label, ns] parses element 2.
      Namespace namespace =
          size == 2 ? Namespaces.EMPTY : Namespaces.parse(names.get(2).getValue());
      return bindToLabel(validationScope, node, referencingType, namespace, lastName);
    } else {
      // Not a label shape, so no error is recorded here.
      return null;
    }
  }

  private static Variable bindToLabel(
      ValidationScope validationScope,
      AstNode node,
      TypeInfo referencingType,
      Namespace namespace,
      Identifier labelName) {
    TypeInfo labelTypeInfo = validationScope.getSymbols().getLabelTypeInfo(namespace);

    // No label type for this namespace: null with no error recorded.
    if (labelTypeInfo == null) {
      return null;
    }

    Variable variable =
        validationScope
            .getSymbols()
            .lookupVariableInfo(
                referencingType,
                ReferenceType.LOAD,
                IdentifierContext.STATIC,
                labelTypeInfo,
                labelName);

    // The label type exists but has no member with this name, so the failure is reported on the
    // node before null is returned.
    if (variable == null) {
      validationScope
          .getErrors()
          .markInvalid(
              node, I18nSupport.getLabel("external.string.does.not.exist", labelName.getValue()));
    }

    return variable;
  }
}
