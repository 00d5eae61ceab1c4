/*
 * Creates Method nodes, either from parsed method declarations with their modifiers adjusted for
 * the defining unit type, or directly from a prepared info builder and body.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;

public class MethodFactory {

  private MethodFactory() {
  }

  /**
   * Default modifiers for a declaration are the implicit EXPLICIT_STATEMENT_EXECUTED marker plus
   * the written ones, located at the method name.
   */
  public static Method createUserMethod(AstNode definingNode, MethodDecl method) {
    return createUserMethod(
        definingNode,
        ModifierGroup.builder()
            .setLoc(method.name.getLoc())
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(method.modifiers)
            .build(),
        method);
  }

  public static Method createUserMethod(
      AstNode definingNode, ModifierGroup modifiers, MethodDecl method) {
    TypeInfo definingType = definingNode.getDefiningType();
    // A declaration without a statement, such as an abstract method, gets Statement.NOOP as its
    // body.
    Statement root =
        method.stmnt.map(value -> AstNodes.get().create(definingNode, value)).orElse(Statement.NOOP);
    ModifierGroupBuilder newModifiersBuilder = modifiers.copy();
    // Methods in triggers and anonymous blocks are made STATIC, and a WEB_SERVICE method becomes
    // GLOBAL if it is not already; these changes are made on the copied builder.
    if ((definingType.getUnitType() == UnitType.TRIGGER
            || definingType.getUnitType() == UnitType.ANONYMOUS)
        && modifiers.not(ModifierTypeInfos.STATIC)) {
      newModifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
    }
    if (modifiers.has(ModifierTypeInfos.WEB_SERVICE) && modifiers.not(ModifierTypeInfos.GLOBAL)) {
      newModifiersBuilder.addModifiers(ModifierTypeInfos.GLOBAL);
    }
    ModifierGroup newModifiers = newModifiersBuilder.build();
    // Methods declared on the internal exception and object types are marked SYSTEM rather than
    // USER, which makes Method skip name validation and the system-mode wrapping at emit.
    Generated generated =
        TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_EXCEPTION, definingType)
                || TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, definingType)
            ? Generated.SYSTEM
            : Generated.USER;
    return new Method(
        definingNode,
        StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setName(method.name)
            .setParameterRefs(method.parameters)
            .setReturnType(method.type)
            .setModifiers(newModifiers)
            .setGenerated(generated),
        root);
  }
  /**
   * No modifier adjustment happens here: the builder is used exactly as given.
   */
  public static Method create(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
    return new Method(definingNode, builder, root);
  }
}
