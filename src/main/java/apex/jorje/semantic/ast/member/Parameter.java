package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * A method parameter. Its type is given, or written in source and looked up by resolve. Generated
 * parameters may have no name.
 */
public class Parameter implements AstNode {
  private final TypeInfo definingType;
  private final Identifier name;
  private final TypeRef typeRef;
  private final ModifierGroup modifiers;
  private TypeInfo type;

  private Parameter(Builder builder) {
    this.definingType = builder.definingType;
    this.name = builder.name;
    this.typeRef = builder.typeRef;
    this.type = builder.type;
    this.modifiers = builder.modifiers == null ? ModifierGroup.builder().build() : builder.modifiers;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static List<TypeInfo> toType(List<Parameter> parameters) {
    return parameters.stream().map(Parameter::getType).collect(MoreLists.toImmutableList(parameters.size()));
  }

  /**
   * Looks up a type written in source; a second call does nothing.
   */
  public void resolve(SymbolResolver symbols) {
    if (type == null) {
      type = symbols.lookupTypeInfo(definingType, typeRef);
    }
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  /**
   * A parameter of a resolved, visible type becomes a local variable of the method, so the body
   * can use it; a clash with another parameter's name is reported at the name, as is a name
   * written in source that is not a valid identifier.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    Errors errors = scope.getErrors();
    if (!type.isResolved()) {
      errors.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
      return;
    }
    if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, type,
        Visibility.ReferencedFromTestMethod.NO, Visibility.CheckGenericTypeArguments.YES)) {
      errors.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
      return;
    }
    if (typeRef != null) {
      errors.addIfError(this, getLoc(), IdentifierValidator.get().validate(
          definingType, name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
    }
    LocalInfo local = LocalInfo.builder()
        .setName(name)
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(modifiers)
        .build();
    errors.addIfError(this, getLoc(), symbols.variables().add(local));
  }

  /**
   * Nothing: the caller stores the arguments before the method runs.
   */
  @Override
  public void emit(Emitter emitter) {
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public Location getLoc() {
    return Locations.from(name);
  }

  public Identifier getName() {
    return name;
  }

  /**
   * Null until resolve when the type is written in source.
   */
  public TypeInfo getType() {
    return type;
  }

  public ModifierGroup getModifierInfo() {
    return modifiers;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("type", type == null ? typeRef : type).add("name", name).toString();
  }

  public static class Builder {
    private TypeInfo definingType;
    private Identifier name;
    private TypeRef typeRef;
    private TypeInfo type;
    private ModifierGroup modifiers;

    private Builder() {
    }

    public Builder setDefiningType(TypeInfo definingType) {
      this.definingType = definingType;
      return this;
    }

    public Builder setName(String name) {
      return setName(Identifiers.newIdentifier(name));
    }

    public Builder setName(Identifier name) {
      this.name = name;
      return this;
    }

    public Builder setType(TypeInfo type) {
      this.type = type;
      return this;
    }

    public Builder setType(TypeRef typeRef) {
      this.typeRef = typeRef;
      return this;
    }

    public Builder setModifiers(ModifierGroup modifiers) {
      this.modifiers = modifiers;
      return this;
    }

    public Parameter build() {
      return new Parameter(this);
    }
  }
}
