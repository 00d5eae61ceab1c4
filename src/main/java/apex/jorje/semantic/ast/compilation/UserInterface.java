/*
 * Builds an interface's type, including its type arguments, and sorts its body through
 * UserClassMembers. ABSTRACT and the interface's visibility are passed as implicit method
 * modifiers. validate rejects fields, properties, constructors and static methods but still
 * validates all members. traverse, validate and emit walk the same member lists, with push and pop
 * kept in finally blocks.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

/**
 * Compilation unit for an interface, top-level or inner. Its methods are abstract and as visible
 * as the interface: global in a global interface, public otherwise; it declares nothing else.
 */
public class UserInterface extends Compilation {
  private final Errors errors;
  private final Location loc;
  private final TypeInfo interfaceType;
  private final UserClassMembers members;
  private final AdditionalInfo additionalInfo;

  /**
   * parent is the node of the enclosing type; null for a top-level interface.
   */
  public UserInterface(Errors errors, SourceFile source, AstNode parent, CompilationUnit.InterfaceDeclUnit unit) {
    this.errors = errors;
    this.loc = unit.body.name.getLoc();
    // The type arguments come from the generic parameters in the declaration, converted for this
    // node.
    this.interfaceType = StandardTypeInfoImpl.builder()
        .setViaSource(source, parent == null ? null : parent.getDefiningType(), unit)
        .setTypeArguments(ArgumentTypeCalculator.get().toArgumentTypes(errors, this, unit.body.typeArguments))
        .build();
    ModifierTypeInfo visibility = interfaceType.getModifiers().has(ModifierTypeInfos.GLOBAL)
        ? ModifierTypeInfos.GLOBAL : ModifierTypeInfos.PUBLIC;
    // Every method therefore carries ABSTRACT and the visibility on top of its declared modifiers.
    this.members = UserClassMembers.create(this, errors, source, unit.body.members, ModifierTypeInfos.ABSTRACT,
        visibility);
    this.additionalInfo =
        AdditionalInfo.builder().setDefiningNode(this).setProperties(members.getProperties()).build();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    scope.push(this);
    try {
      if (visitor.visit(this, scope)) {
        TypeEmit.traverse(visitor, scope,
            members.getInnerTypes(), members.getFields(), members.getProperties(), members.getMethods());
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
      // Each field, property, constructor and static method is marked invalid on its own, and the
      // loop does not stop, so every such member gets its own error.
      Iterable<AstNode> others = Iterables.concat(members.getFields(), members.getProperties(),
          Iterables.filter(members.getMethods(), method -> method.getMethodInfo().isConstructor()
              || method.getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)));
      for (AstNode member : others) {
        scope.getErrors().markInvalid(member, I18nSupport.getLabel("interface.member.not.method"));
      }
      additionalInfo.validate(symbols, scope);
      TypeEmit.validate(symbols, scope,
          members.getInnerTypes(), members.getFields(), members.getProperties(), members.getMethods());
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // Inner types are passed apart from the body callback, which emits only methods, fields and
    // properties.
    TypeEmit.emit(this, errors, emitter, CompilationOutput.builder(interfaceType), additionalInfo,
        typeEmitter -> TypeEmit.emit(typeEmitter, members.getMethods(), members.getFields(), members.getProperties()),
        members.getInnerTypes());
  }

  @Override
  public TypeInfo getDefiningType() {
    return interfaceType;
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("interfaceType", interfaceType).toString();
  }
}
