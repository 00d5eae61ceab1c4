package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

/**
 * A field declaration; its initializer is a separate statement (FieldDeclaration). The field info
 * is built by resolve, so getFieldInfo, validate and emit need resolve first.
 */
public class Field implements AstNode {
  private final TypeInfo definingType;
  private final AbstractFieldInfo.Builder<?, ?> builder;
  private final ModifierNode modifiers;
  private FieldInfo fieldInfo;

  Field(AstNode definingNode, AbstractFieldInfo.Builder<?, ?> builder) {
    this.definingType = definingNode.getDefiningType();
    this.builder = builder;
    this.modifiers = new ModifierNode(this, builder.getModifiers());
  }

  /**
   * Builds the field info, looking up its type; a second call does nothing.
   */
  public void resolve(SymbolResolver symbols) {
    if (fieldInfo == null) {
      fieldInfo = builder.build(symbols);
    }
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    scope.push(this);
    try {
      if (visitor.visit(this, scope)) {
        modifiers.traverse(visitor, scope);
      }
      visitor.visitEnd(this, scope);
    } finally {
      scope.pop(this);
    }
  }

  /**
   * A field of an unresolved or invisible type is only marked invalid: its declaration statement
   * reports why. Then the name and the modifiers are checked.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    Errors errors = scope.getErrors();
    if (!isTypeUsable(symbols, fieldInfo.getType())) {
      errors.markInvalid(this);
      return;
    }
    if (!errors.addIfError(this, getLoc(), IdentifierValidator.get().validate(
        definingType, fieldInfo.getName(), IdentifierValidator.Type.VARIABLE, false, false))) {
      modifiers.validate(symbols, scope);
    }
  }

  boolean isTypeUsable(SymbolResolver symbols, TypeInfo type) {
    return type.isResolved() && Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, type,
        Visibility.ReferencedFromTestMethod.NO, Visibility.CheckGenericTypeArguments.YES);
  }

  /**
   * Declares the field in the class on top of the type stack, with its modifiers as annotation.
   * A private field is package private to the JVM, so that the other classes of its top-level type
   * can use it as Apex lets them; no subclass's field takes over its uses.
   */
  @Override
  public void emit(Emitter emitter) {
    FieldVisitor field = emitter.getTypeStack().peek().getClassWriter().visitField(
        fieldInfo.getModifiers().getJavaModifiers() & ~Opcodes.ACC_PRIVATE,
        fieldInfo.getBytecodeName(),
        fieldInfo.getEmitType().getTypeSignature(),
        null,
        null);
    emitter.getAnnotationVisitor().set(field);
    try {
      modifiers.emit(emitter);
    } finally {
      emitter.getAnnotationVisitor().unset();
      field.visitEnd();
    }
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public Location getLoc() {
    return builder.getLoc();
  }

  public FieldInfo getFieldInfo() {
    assert fieldInfo != null : "field hasn't been resolved: " + builder;
    return fieldInfo;
  }

  public ModifierGroup getModifierInfo() {
    return builder.getModifiers();
  }

  @Override
  public String toString() {
    return fieldInfo == null ? builder.toString() : fieldInfo.toString();
  }
}
