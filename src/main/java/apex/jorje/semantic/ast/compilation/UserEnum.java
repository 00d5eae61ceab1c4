/*
 * Builds the type of an enum from its declaration, using the enclosing type when a parent node is
 * given. It also creates one field per constant. traverse and validate push this node on the scope
 * and pop it in a finally block. emit writes the class bytecode directly: the fields, a private
 * constructor and a static initializer. It passes an empty inner-type list, so an enum emits no
 * inner types.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * Compilation unit for an enum, top-level or inner. Each constant is a static final field of the
 * enum's type, as visible as the enum: global in a global enum, public otherwise.
 */
public class UserEnum extends Compilation {
  /**
   * (String, int) is used both for the call to the Enum base constructor and for constructing each
   * constant, so the two signatures stay the same.
   */
  private static final TypeInfo[] CONSTRUCTOR_PARAMETERS = {TypeInfos.STRING, InternalTypeInfos.PRIMITIVE_INTEGER};

  private final Errors errors;
  private final Location loc;
  private final TypeInfo enumType;
  private final List<Field> fields;
  private final AdditionalInfo additionalInfo;

  /**
   * parent is the node of the enclosing type; null for a top-level enum.
   */
  public UserEnum(Errors errors, SourceFile source, AstNode parent, CompilationUnit.EnumDeclUnit unit) {
    this.errors = errors;
    this.loc = unit.body.name.getLoc();
    this.enumType = StandardTypeInfoImpl.builder()
        .setViaSource(source, parent == null ? null : parent.getDefiningType(), unit)
        .build();
    // For example, "global enum Color {RED}" makes RED static, final and global; without global,
    // RED is public.
    ModifierGroup constantModifiers = ModifierGroup.builder()
        .setLoc(loc)
        .addModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL,
            enumType.getModifiers().has(ModifierTypeInfos.GLOBAL) ? ModifierTypeInfos.GLOBAL : ModifierTypeInfos.PUBLIC)
        .build();
    this.fields = FieldFactory.createEnumFields(this, constantModifiers, unit.body.members);
    // Unlike interfaces and triggers, no properties are given to AdditionalInfo.
    this.additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The pop in the finally block keeps the scope balanced even if the visitor throws.
    scope.push(this);
    try {
      if (visitor.visit(this, scope)) {
        TypeEmit.traverse(visitor, scope, fields);
        additionalInfo.traverse(visitor, scope);
      }
      visitor.visitEnd(this, scope);
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);
    try {
      // An enum already marked invalid is not checked again.
      if (scope.getErrors().isInvalid(this)) {
        return;
      }
      scope.getErrors().addIfError(this, CompilationUtil.validateHasTopLevelModifiers(this));
      additionalInfo.validate(symbols, scope);
      TypeEmit.validate(symbols, scope, fields);
    } finally {
      scope.pop(this);
    }
  }

  /**
   * Emits the constant fields, a constructor (name, ordinal) passing both to the Enum base class, a
   * static initializer storing a new constant into each field, in declaration order.
   */
  @Override
  public void emit(Emitter emitter) {
    // The final empty list means no inner types are emitted with the enum.
    TypeEmit.emit(this, errors, emitter, CompilationOutput.builder(enumType), additionalInfo, typeEmitter -> {
      TypeEmit.emit(typeEmitter, fields);
      new MethodEmit(method(AsmMethod.INIT, TypeInfos.VOID, ModifierTypeInfos.PRIVATE), e -> {
        // Local 0 is this, 1 the constant's name and 2 its ordinal; all three are forwarded
        // unchanged to the base constructor.
        e.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
        e.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
        e.emitVar(Locations.NONE, Opcodes.ILOAD, 2);
        e.emit(Locations.NONE, ObjectEmitMethods.constructor(InternalTypeInfos.ENUM, CONSTRUCTOR_PARAMETERS));
        e.emit(Locations.NONE, Opcodes.RETURN);
      }).emit(typeEmitter);
      new MethodEmit(method(AsmMethod.STATIC_INIT, TypeInfos.VOID, ModifierTypeInfos.STATIC), e -> {
        // The ordinal is the field's position, so for "enum E {A, B}" A is built as ("A", 0) and B
        // as ("B", 1), each stored into its own static field.
        for (int i = 0; i < fields.size(); i++) {
          FieldInfo field = fields.get(i).getFieldInfo();
          // The NEW result is duplicated because the constructor call consumes one reference and
          // PUTSTATIC the other.
          e.emitType(field.getLoc(), Opcodes.NEW, enumType);
          e.emit(Locations.NONE, Opcodes.DUP);
          e.push(Locations.NONE, field.getName());
          e.push(Locations.NONE, i);
          e.emit(Locations.NONE, ObjectEmitMethods.constructor(enumType, CONSTRUCTOR_PARAMETERS));
          e.emitField(Locations.NONE, Opcodes.PUTSTATIC, enumType.getBytecodeName(), field.getBytecodeName(),
              enumType.getTypeSignature());
        }
        e.emit(Locations.NONE, Opcodes.RETURN);
      }).emit(typeEmitter);
    }, ImmutableList.of());
  }

  private MethodInfo method(String name, TypeInfo returnType, ModifierTypeInfo... modifiers) {
    StandardMethodInfoBuilder builder = StandardMethodInfo.builder()
        .setDefiningType(enumType)
        .setName(name)
        .setReturnType(returnType)
        .setModifiers(ModifierGroup.builder().addModifiers(modifiers).build())
        .setGenerated(Generated.INTERNAL);
    // Only INIT is marked a constructor and given the (String, int) parameters. STATIC_INIT stays
    // without parameters.
    if (name.equals(AsmMethod.INIT)) {
      builder.setConstructor().setNamedParameterTypes(CONSTRUCTOR_PARAMETERS);
    }
    return builder.build();
  }

  @Override
  public TypeInfo getDefiningType() {
    return enumType;
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("enumType", enumType).toString();
  }
}
