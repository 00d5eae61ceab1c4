/*
 * Wraps a parsed anonymous block as a compilation unit whose members come from
 * AnonymousClassMembers, including a generated static execute method that holds the block's loose
 * statements. The constructor derives the type info first, then the members, then the additional
 * info built from those members' properties. traverse and validate visit inner types, fields,
 * properties, methods and the additional info in that order, each between a push and pop of this
 * node on the scope. emit instead pushes a type context onto the emitter's type stack, emits the
 * members, and always stores the resulting class bytes and known code lines as this compilation's
 * output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

public class AnonymousClass extends Compilation {
  private final TypeInfo classType;
  private final Location loc;
  private final AnonymousClassMembers members;
  private final AdditionalInfo additionalInfo;

  public AnonymousClass(
      Errors errors,
      SourceFile source,
      CompilationUnit.AnonymousBlockUnit anonymousBlock) {
    this.loc = Locations.from(anonymousBlock);
    this.classType =
        StandardTypeInfoImpl.builder().setViaSource(source, anonymousBlock).build();
    // Passes this node and the already built classType, so classType must be assigned first; the
    // member nodes get this class as their defining node.
    this.members =
        AnonymousClassMembers.create(this, errors, source, classType, anonymousBlock);
    // Needs the finished members, because the properties it records come from them.
    this.additionalInfo =
        AdditionalInfo.builder().setDefiningNode(this).setProperties(members.getProperties()).build();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    scope.push(this);
    // visitEnd and the scope pop still run when visit returns false; only the children are
    // skipped.
    if (visitor.visit(this, scope)) {
      for (Compilation innerType : members.getInnerTypes()) {
        innerType.traverse(visitor, scope);
      }

      for (Field field : members.getFields()) {
        field.traverse(visitor, scope);
      }

      for (Property property : members.getProperties()) {
        property.traverse(visitor, scope);
      }

      for (Method method : members.getMethods()) {
        method.traverse(visitor, scope);
      }

      additionalInfo.traverse(visitor, scope);
    }

    visitor.visitEnd(this, scope);
    scope.pop(this);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);

    try {
      // A node already marked invalid is not validated again; the finally block still pops the
      // scope.
      if (scope.getErrors().isInvalid(this)) {
        return;
      }

      // The size check runs before any member is validated, and a failure returns early, so an
      // oversized script reports only this one error.
      if (ScriptTooLargeValidator.isScriptTooLarge(classType, symbols.getAccessEvaluator())) {
        scope.getErrors().markInvalid(this, ScriptTooLargeValidator
            .createScriptTooLargeError(classType.getCodeUnitDetails().getSource()));
        return;
      }

      for (Compilation innerType : members.getInnerTypes()) {
        innerType.validate(symbols, scope);
      }

      for (Field field : members.getFields()) {
        field.validate(symbols, scope);
      }

      for (Property property : members.getProperties()) {
        property.validate(symbols, scope);
      }

      for (Method method : members.getMethods()) {
        method.validate(symbols, scope);
      }

      additionalInfo.validate(symbols, scope);
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    CompilationOutput.Builder output = CompilationOutput.builder(classType);

    // Enter type context.
    TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(classType).build();
    emitter.getTypeStack().push(clazz);
    try {
      // Annotations are emitted first, then methods before fields and properties, an order that
      // differs from traverse and validate.
      additionalInfo.emitAnnotation(emitter);

      for (Method method : members.getMethods()) {
        method.emit(emitter);
      }

      for (Field field : members.getFields()) {
        field.emit(emitter);
      }

      for (Property property : members.getProperties()) {
        property.emit(emitter);
      }

      for (Compilation innerType : members.getInnerTypes()) {
        innerType.emit(emitter);

        // Each inner type is recorded in this output only after its own emit has run.
        output.addInnerType(innerType);
      }

      // Emit the entries collected in the proxy method table.
      emitter.getProxyMethodTable().emit();

      // Runs after every member, including the execute method that emits with proxying on, has
      // been emitted.
      additionalInfo.emit(emitter);
    } finally {
      // Exit type context.
      emitter.getTypeStack().pop();

      // Built in the finally block, after the type context is popped, so the output is set even
      // when emitting a member throws.
      setOutput(output // Set the output.
        .setBytes(clazz.getClassWriter().toByteArray())
        .setLines(clazz.getKnownCodeLocations())
        .build());
    }
  }

  @Override
  public TypeInfo getDefiningType() {
    return classType;
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("classType", classType)
        .add("members", members)
        .toString();
  }
}
