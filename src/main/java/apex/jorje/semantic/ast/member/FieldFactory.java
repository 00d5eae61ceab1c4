/*
 * Builds the Field nodes for a type's members from parsed declarations. Each factory method walks
 * its names or declarators and wraps a field-info builder in a Field, choosing TriggerFieldInfo
 * when the defining type's unit type is TRIGGER and StandardFieldInfo otherwise. Results come back
 * as immutable lists in input order, and each field is bound to the defining type of the node
 * passed in.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public final class FieldFactory {

  private FieldFactory() {
  }

  /**
   * Each name becomes a field whose type is the defining type itself, and every field shares the
   * same modifier group object; an empty collection yields an empty list.
   */
  public static List<Field> createEnumFields(
      AstNode definingNode, ModifierGroup modifiers, Collection<Identifier> names) {
    TypeInfo definingType = definingNode.getDefiningType();
    ImmutableList.Builder<Field> builder = ImmutableList.builder();
    for (Identifier name : names) {
      Field field;
      // The two branches differ only in the info class; name, type, modifiers and defining type
      // are set the same way in both.
      switch (definingType.getUnitType()) {
        case TRIGGER:
            field =
            new Field(
                definingNode,
                TriggerFieldInfo.builder().setName(name).setType(definingType).setModifiers(modifiers)
            .setDefiningType(definingType));
            break;
        default:
            field =
            new Field(
                definingNode,
                StandardFieldInfo.builder().setName(name).setType(definingType).setModifiers(modifiers)
            .setDefiningType(definingType));
            break;
      }
      builder.add(field);
    }
    return builder.build();
  }

  public static List<Field> createFields(AstNode definingNode, VariableDecls fields) {
    TypeInfo definingType = definingNode.getDefiningType();
    // One modifier group is built for the whole declaration: the implicit
    // EXPLICIT_STATEMENT_EXECUTED marker plus whatever modifiers the source wrote.
    ModifierGroupBuilder modifiersBuilder =
        ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(fields.modifiers);
    // Fields in anonymous blocks and triggers end up STATIC whether or not the source declared it;
    // the remove-then-add pair leaves STATIC set in both cases.
    if (definingType.getUnitType() == UnitType.ANONYMOUS
        || definingType.getUnitType() == UnitType.TRIGGER) {
      modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
      modifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
    }
    ModifierGroup modifiers = modifiersBuilder.build();
    TypeRef typeRef = fields.type;
    ImmutableList.Builder<Field> builder = ImmutableList.builder();
    for (VariableDecl variable : fields.decls) {
      // Each declarator gets its own copy of the group relocated to its own name, so for "Integer
      // a = 1, b;" the two fields share the type reference but carry modifiers located at a and at
      // b.
      ModifierGroup myModifiers = modifiers.copy().setLoc(variable.name.getLoc()).build();
      Field field;
      switch (definingType.getUnitType()) {
        case TRIGGER:
            field =
            new Field(
                definingNode,
                TriggerFieldInfo.builder()
            .setName(variable.name)
            .setTypeRef(typeRef)
            .setValue(variable.assignment)
            .setModifiers(myModifiers)
            .setDefiningType(definingType));
            break;
        default:
            field =
            new Field(
                definingNode,
                StandardFieldInfo.builder()
            .setName(variable.name)
            .setTypeRef(typeRef)
            .setValue(variable.assignment)
            .setModifiers(myModifiers)
            .setDefiningType(definingType));
            break;
      }
      builder.add(field);
    }
    return builder.build();
  }

  /**
   * Unlike createFields, the modifiers are used exactly as passed, with no implicit marker and no
   * STATIC forcing, and no initial value is set; the defining type comes from the property.
   */
  public static Field createAccessorField(
      Property definingNode, TypeRef fieldType, ModifierGroup fieldModifiers, Identifier name) {
    return new Field(
        definingNode,
        StandardFieldInfo.builder()
            .setName(name)
            .setDefiningType(definingNode.getDefiningType())
            .setTypeRef(fieldType)
            .setModifiers(fieldModifiers));
  }
}
