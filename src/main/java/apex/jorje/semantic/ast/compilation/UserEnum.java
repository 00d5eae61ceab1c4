package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * Compilation unit for an enum, top-level or inner. Each constant is a static final field of the
 * enum's type, as visible as the enum: global in a global enum, public otherwise.
 */
public class UserEnum extends Compilation {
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
    ModifierGroup constantModifiers = ModifierGroup.builder()
        .setLoc(loc)
        .addModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL,
            enumType.getModifiers().has(ModifierTypeInfos.GLOBAL) ? ModifierTypeInfos.GLOBAL : ModifierTypeInfos.PUBLIC)
        .build();
    this.fields = FieldFactory.createEnumFields(this, constantModifiers, unit.body.members);
    this.additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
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

  @Override
  public void emit(Emitter emitter) {
    throw new UnsupportedOperationException("TODO: through TypeEmit.emit (with errors), emit the class annotation,"
        + " the constant fields and a static initializer storing a new constant (name, ordinal) into each");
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
