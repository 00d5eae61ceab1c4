/*
 * Builds the type of a trigger from its declaration and sorts its body through UserTriggerMembers.
 * validate resolves the target and stores it in targetType only if every check passes. emit reads
 * targetType for the output's trigger info, so it depends on a successful validate; otherwise the
 * field is still null. traverse and validate push this node on the scope and pop it in finally
 * blocks.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Compilation unit for a trigger. Its body runs in the generated invoke method (see
 * UserTriggerMembers); its target must be an SObject type, which the output records with the
 * trigger's usages.
 */
public class UserTrigger extends Compilation {
  private final Errors errors;
  private final Location loc;
  private final Location targetLoc;
  private final TypeInfo triggerType;
  private final Set<TriggerUsage> usages;
  private final UserTriggerMembers members;
  private final AdditionalInfo additionalInfo;
  /**
   * The only mutable field; it stays null until validate accepts the target.
   */
  private SObjectTypeInfo targetType;

  public UserTrigger(Errors errors, SourceFile source, CompilationUnit.TriggerDeclUnit unit) {
    this.errors = errors;
    this.loc = unit.name.getLoc();
    // Errors about the target are reported at the first target entry's location.
    this.targetLoc = unit.target.get(0).getLoc();
    this.triggerType = StandardTypeInfoImpl.builder().setViaSource(source, unit).build();
    // Copied into an immutable set, so a usage listed twice is kept once.
    this.usages = ImmutableSet.copyOf(unit.usages);
    this.members = UserTriggerMembers.create(this, errors, source, triggerType, unit);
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

  /**
   * An unresolved, non-SObject or non-triggerable target marks the trigger invalid at the target,
   * and its members go unchecked.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);
    try {
      if (scope.getErrors().isInvalid(this)) {
        return;
      }
      // The target named in the declaration is resolved by the symbol resolver, with the trigger
      // type given as context.
      TypeInfo target = triggerType.getCodeUnitDetails().getTriggerType().resolve(symbols, triggerType);
      if (!target.isResolved()) {
        // Every resolution error becomes its own error at the target location.
        UnresolvedErrorCalculator.getErrors(target).forEach(error -> scope.getErrors().markInvalid(this, targetLoc, error));
        return;
      } else if (!(target instanceof SObjectTypeInfo)) {
        scope.getErrors().markInvalid(this, targetLoc, I18nSupport.getLabel("invalid.unresolved.type", target));
        return;
      } else if (!((SObjectTypeInfo) target).getMetadata().isTriggerable()) {
        scope.getErrors().markInvalid(this, targetLoc, I18nSupport.getLabel("sobject.not.triggerable", target));
        return;
      }
      // Reached only once all three checks pass; any failure returns before members are validated.
      targetType = (SObjectTypeInfo) target;
      additionalInfo.validate(symbols, scope);
      TypeEmit.validate(symbols, scope,
          members.getInnerTypes(), members.getFields(), members.getProperties(), members.getMethods());
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // The resolved SObject target and the usages are recorded on the output next to the trigger
    // type.
    TypeEmit.emit(this, errors, emitter,
        CompilationOutput.builder(triggerType).setTriggerInfo(targetType, usages), additionalInfo,
        typeEmitter -> TypeEmit.emit(typeEmitter, members.getMethods(), members.getFields(), members.getProperties()),
        members.getInnerTypes());
  }

  @Override
  public TypeInfo getDefiningType() {
    return triggerType;
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("triggerType", triggerType).add("members", members).toString();
  }
}
