package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.PackageNames;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.AnnotationVisitor;

/**
 * What a compiled type records about itself beyond its members: its own modifiers, resolved,
 * checked and written as the class's annotation, and its properties.
 */
public final class AdditionalInfo implements AstNode {
  private static final String PROPERTIES_DESCRIPTOR = "L" + PackageNames.BUILT_IN_SPI + "SfdcProperties;";

  private final TypeInfo definingType;
  private final ModifierNode modifiers;
  private final List<Property> properties;

  private AdditionalInfo(Builder builder) {
    this.definingType = builder.definingNode.getDefiningType();
    this.modifiers = new ModifierNode(builder.definingNode, definingType.getModifiers());
    this.properties = builder.properties;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      modifiers.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    modifiers.validate(symbols, scope);
  }

  /**
   * Writes the type's modifiers as the annotation of the class on top of the type stack.
   */
  public void emitAnnotation(Emitter emitter) {
    emitter.getAnnotationVisitor().set(emitter.getTypeStack().peek().getClassWriter());
    try {
      modifiers.emit(emitter);
    } finally {
      emitter.getAnnotationVisitor().unset();
    }
  }

  /**
   * Runs after every member is emitted: tells the runtime, in a class annotation, each property's
   * name with the emitted names of its getter and setter ("name:getter:setter", empty for an
   * accessor not declared).
   */
  @Override
  public void emit(Emitter emitter) {
    if (properties.isEmpty()) {
      return;
    }
    AnnotationVisitor annotation =
        emitter.getTypeStack().peek().getClassWriter().visitAnnotation(PROPERTIES_DESCRIPTOR, true);
    AnnotationVisitor entries = annotation.visitArray("properties");
    for (Property property : properties) {
      entries.visit(null, property.getFieldInfo().getName() + ':' + emittedName(property.getGetter())
          + ':' + emittedName(property.getSetter()));
    }
    entries.visitEnd();
    annotation.visitEnd();
  }

  private static String emittedName(MethodInfo accessor) {
    return accessor == null ? "" : MethodNameMangler.getMangledCanonicalName(accessor);
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  public static class Builder {
    private AstNode definingNode;
    private List<Property> properties = ImmutableList.of();

    private Builder() {
    }

    public Builder setDefiningNode(AstNode definingNode) {
      this.definingNode = definingNode;
      return this;
    }

    public Builder setProperties(List<Property> properties) {
      this.properties = properties;
      return this;
    }

    public AdditionalInfo build() {
      return new AdditionalInfo(this);
    }
  }
}
