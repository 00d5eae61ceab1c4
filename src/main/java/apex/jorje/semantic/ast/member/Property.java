/*
 * Turns one property declaration into ordinary members: a private hidden backing field and up to
 * two generated accessor methods, all built in the constructor from the declaration's type, name
 * and modifiers. The property's own modifier group is computed first, because the field and both
 * accessors copy parts of it. resolve must run before validate, getFieldInfo, getGetter or
 * getSetter, since it resolves the field and accessors and builds the field info those read.
 * traverse and validate go through the modifiers, the field, then the getter before the setter;
 * emit does the same but skips the modifiers.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifiers;
import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A property: a hidden backing field holding its value and a getter and a setter method for the
 * accessors it declares, all sharing the hidden name AccessorFactory.name. An accessor without a
 * body reads or writes the property by name; the setter's parameter is "value". Fields and
 * properties of triggers and anonymous blocks are static.
 */
public class Property implements AstNode {
  /**
   * If an accessor names any of these, every access keyword it copied from the property is
   * dropped, so "public Integer x { get; private set; }" gives a setter that is private only,
   * while the getter stays public.
   */
  private static final ModifierTypeInfo[] ACCESS = {
    ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE
  };

  private final TypeInfo definingType;
  private final PropertyDecl decl;
  private final ModifierGroup modifiers;
  private final ModifierNode modifiersNode;
  private final Field field;
  private final Method getter;
  private final Method setter;
  private final List<Method> accessors;
  /**
   * Null until resolve runs, and also the flag that makes a second resolve return at once.
   */
  private FieldInfo fieldInfo;

  public Property(AstNode definingNode, PropertyDecl decl) {
    this.definingType = definingNode.getDefiningType();
    this.decl = decl;
    ModifierGroupBuilder builder = ModifierGroup.builder()
        .setLoc(decl.name.getLoc())
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
        .addAstModifiers(decl.modifiers);
    // Static is forced here whatever the source says, and the field (through the loop below) and
    // each accessor (through the check in accessor) copy it, so all three members agree.
    if (isAlwaysStatic()) {
      builder.addModifiers(ModifierTypeInfos.STATIC);
    }
    this.modifiers = builder.build();
    this.modifiersNode = new ModifierNode(this, modifiers);

    // The backing field is always hidden and private; of the property's modifiers only static and
    // transient carry over, so access keywords and annotations stay on the property.
    ModifierGroupBuilder fieldModifiers = ModifierGroup.builder()
        .setLoc(decl.name.getLoc())
        .addModifiers(ModifierTypeInfos.HIDDEN, ModifierTypeInfos.PRIVATE);
    for (ModifierTypeInfo kept : new ModifierTypeInfo[] {ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT}) {
      if (modifiers.has(kept)) {
        fieldModifiers.addModifiers(kept);
      }
    }
    this.field = FieldFactory.createAccessorField(this, decl.type, fieldModifiers.build(), decl.name);

    // The getter's return type is the declared type; with no body written, the default body
    // returns the variable named like the property.
    this.getter = decl.getter.map(get -> accessor(
        StandardMethodInfo.builder().setReturnType(Optional.of(decl.type)),
        get.modifiers, get.getLoc(), get.stmnt,
        new Stmnt.ReturnStmnt(get.getLoc(), Optional.of(variable(decl.name.getValue())))))
        .orElse(null);
    // The setter returns void and takes one parameter of the property's declared type, located at
    // the set accessor; the default body assigns that parameter to the property's name.
    this.setter = decl.setter.map(set -> accessor(
        StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setReturnType(TypeInfos.VOID)
            .setParameterRefs(ImmutableList.of(new ParameterRef(set.getLoc(), ImmutableList.of(), decl.type,
                Identifiers.newIdentifier("value")))),
        set.modifiers, set.getLoc(), set.stmnt,
        new Stmnt.ExpressionStmnt(set.getLoc(), new Expr.AssignmentExpr(set.getLoc(),
            variable(decl.name.getValue()), AssignmentOp.EQUALS, variable("value")))))
        .orElse(null);
    // Getter first, then setter, with undeclared ones dropped, so the loops below need no null
    // checks while the getter and setter fields can still be null.
    this.accessors = Stream.of(getter, setter).filter(Objects::nonNull).collect(MoreLists.toImmutableList());
  }

  private boolean isAlwaysStatic() {
    return definingType.getUnitType() == UnitType.ANONYMOUS || definingType.getUnitType() == UnitType.TRIGGER;
  }

  private static Expr variable(String name) {
    return JadtFactory.variableExpr(Optional.empty(), Identifiers.newIdentifier(name));
  }

  /**
   * An accessor keeps the property's keywords, except that its own access keyword replaces the
   * property's; the property's annotations stay on the property.
   */
  private Method accessor(StandardMethodInfoBuilder info, List<Modifier> own, Location loc, Optional<Stmnt> body,
      Stmnt defaultBody) {
    List<Modifier> keywords = decl.modifiers.stream()
        .filter(modifier -> !(modifier instanceof Modifier.Annotation))
        .collect(Collectors.toList());
    ModifierGroupBuilder accessorModifiers = ModifierGroup.builder()
        .setLoc(loc)
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
        .addAstModifiers(keywords);
    // The accessor's own modifiers go into a throwaway group only to ask whether they name an
    // access keyword.
    if (ModifierGroup.builder().addAstModifiers(own).build().some(ACCESS)) {
      accessorModifiers.removeModifiers(ACCESS);
    }
    // Added after the removal, so the accessor's own access keyword is the one that remains.
    accessorModifiers.addAstModifiers(own);
    // Needed for trigger and anonymous units, where static comes from isAlwaysStatic and not from
    // decl.modifiers, the only source the keyword copy above sees.
    if (modifiers.has(ModifierTypeInfos.STATIC)) {
      accessorModifiers.addModifiers(ModifierTypeInfos.STATIC);
    }
    // The body is the statement written in source when there is one, else the default body, made
    // into an AST node owned by this property.
    return MethodFactory.create(this,
        info.setDefiningType(definingType)
            .setName(AccessorFactory.name(decl.name.getValue()))
            .setModifiers(accessorModifiers.build())
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor(),
        AstNodes.get().create(this, body.orElse(defaultBody)));
  }

  /**
   * Resolves the backing field and the accessors and builds the property's field info; a second
   * call does nothing.
   */
  public void resolve(SymbolResolver symbols) {
    if (fieldInfo != null) {
      return;
    }
    // The field goes first because its resolved type, not decl.type, becomes the property's type
    // below.
    field.resolve(symbols);
    MethodInfo get = resolve(getter, symbols);
    MethodInfo set = resolve(setter, symbols);
    // The descriptor holds the two infos as resolved here; an undeclared accessor stays null in
    // it.
    PropertyDescriptor descriptor = new PropertyDescriptor() {
      @Override
      public MethodInfo getGetter() {
        return get;
      }

      @Override
      public MethodInfo getSetter() {
        return set;
      }
    };
    TypeInfo type = field.getFieldInfo().getType();
    // Trigger units get a TriggerPropertyInfo, every other unit type a StandardPropertyInfo, built
    // from the same values.
    fieldInfo = definingType.getUnitType() == UnitType.TRIGGER
        ? TriggerPropertyInfo.builder().setName(decl.name).setDefiningType(definingType)
            .setModifiers(modifiers).setType(type).setProperty(descriptor).build()
        : StandardPropertyInfo.builder().setName(decl.name).setDefiningType(definingType)
            .setModifiers(modifiers).setType(type).setProperty(descriptor).build();
  }

  private static MethodInfo resolve(Method accessor, SymbolResolver symbols) {
    if (accessor == null) {
      return null;
    }
    accessor.resolve(symbols);
    return accessor.getMethodInfo();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are visited only when visit returns true; visitEnd runs either way.
    if (visitor.visit(this, scope)) {
      modifiersNode.traverse(visitor, scope);
      field.traverse(visitor, scope);
      for (Method accessor : accessors) {
        accessor.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  /**
   * A property refused as a duplicate, or of an unresolved or invisible type, is only marked
   * invalid: member resolution or its declaration statement reports why. Otherwise its modifiers,
   * the backing field (with the name) and the accessors are checked.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // fieldInfo is read here, so resolve must already have run on this property.
    if (scope.getErrors().isInvalid(this) || !field.isTypeUsable(symbols, fieldInfo.getType())) {
      scope.getErrors().markInvalid(this);
      return;
    }
    modifiersNode.validate(symbols, scope);
    field.validate(symbols, scope);
    for (Method accessor : accessors) {
      accessor.validate(symbols, scope);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    field.emit(emitter);
    for (Method accessor : accessors) {
      accessor.emit(emitter);
    }
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public Location getLoc() {
    return decl.name.getLoc();
  }

  /**
   * Built by resolve.
   */
  public FieldInfo getFieldInfo() {
    // With assertions disabled an unresolved property returns null here rather than failing.
    assert fieldInfo != null : "property hasn't been resolved: " + decl.name;
    return fieldInfo;
  }

  /**
   * The getter, null when not declared; resolve first.
   */
  public MethodInfo getGetter() {
    return getter == null ? null : getter.getMethodInfo();
  }

  /**
   * The setter, null when not declared; resolve first.
   */
  public MethodInfo getSetter() {
    return setter == null ? null : setter.getMethodInfo();
  }

  @Override
  public String toString() {
    // Before resolve only the declared name is available.
    return fieldInfo == null ? decl.name.getValue() : fieldInfo.toString();
  }
}
