/*
 * Sorts the members of a parsed anonymous block into fields, methods, properties and inner types,
 * using a Builder that handles each BlockMember variant. Plain statements, field declarations and
 * property declarations are also collected as statement nodes in source order. create wraps those
 * statements in a synthetic static void method named execute and appends it after the user
 * methods. That method's body validates its statements inside an anonymous pseudo block and emits
 * them with the proxy method table switched on. The four lists are immutable once built and are
 * read through the getters.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AnonymousClassMembers {
  /**
   * Receives each member through _switch; a single member may add to both the statement list and
   * one of the member lists.
   */
  private static class Builder implements BlockMember.SwitchBlock {
    private final Errors errors;
    private final SourceFile source;
    private final AnonymousClass node;

    private final ImmutableList.Builder<AstNode> statementBuilder;
    private final ImmutableList.Builder<Field> fieldBuilder;
    private final ImmutableList.Builder<Method> methodBuilder;
    private final ImmutableList.Builder<Property> propertyBuilder;
    private final ImmutableList.Builder<Compilation> innerTypesBuilder;

    private Builder(Errors errors, SourceFile source, AnonymousClass node) {
      this.errors = errors;
      this.source = source;
      this.node = node;

      this.statementBuilder = ImmutableList.builder();
      this.fieldBuilder = ImmutableList.builder();
      this.methodBuilder = ImmutableList.builder();
      this.propertyBuilder = ImmutableList.builder();
      this.innerTypesBuilder = ImmutableList.builder();
    }

    @Override
    public void _case(BlockMember.StmntBlockMember x) {
      // A plain statement goes only to the statement list, to run inside execute.
      statementBuilder.add(AstNodes.get().create(node, x.stmnt));
    }

    @Override
    public void _case(BlockMember.StaticStmntBlockMember x) {
      // Static statement blocks are not accepted in an anonymous block; the exception aborts
      // create.
      throw new UnexpectedCodePathException();
    }

    @Override
    public void _case(BlockMember.FieldMember field) {
      // A field yields a declaration statement, which runs inside execute at its source position,
      // and also the Field members themselves.
      FieldDeclarationStatements statement = AstNodes.get().create(node, field.variableDecls);
      statementBuilder.add(statement);

      fieldBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));
    }

    @Override
    public void _case(BlockMember.MethodMember method) {
      methodBuilder.add(MethodFactory.createUserMethod(node, method.methodDecl));
    }

    @Override
    public void _case(BlockMember.PropertyMember property) {
      // A property member with a null declaration adds nothing to any list.
      if (property.propertyDecl != null) {
        FieldDeclarationStatements statement = AstNodes.get().create(node, property);
        statementBuilder.add(statement);

        propertyBuilder.add(AstNodes.get().create(errors, node, property.propertyDecl));
      }
    }

    @Override
    public void _case(BlockMember.InnerClassMember innerClass) {
      // The class body is rewrapped as a class declaration unit and built as its own compilation
      // with this node as parent; interfaces and enums below follow the same pattern.
      innerTypesBuilder.add(AstNodes.get().create(errors, source, node,
          CompilationUnit._ClassDeclUnit(innerClass.body)));
    }

    @Override
    public void _case(BlockMember.InnerInterfaceMember innerInterface) {
      innerTypesBuilder.add(AstNodes.get().create(errors, source, node,
          CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
    }

    @Override
    public void _case(BlockMember.InnerEnumMember innerEnum) {
      innerTypesBuilder.add(AstNodes.get().create(errors, source, node,
          CompilationUnit._EnumDeclUnit(innerEnum.body)));
    }
  }

  private final List<Field> fields;
  private final List<Method> methods;
  private final List<Property> properties;
  private final List<Compilation> innerTypes;

  /**
   * Only the four member lists are kept; the statement list survives solely inside the execute
   * method.
   */
  private AnonymousClassMembers(
      AnonymousClassMembers.Builder builder) {
    this.fields = builder.fieldBuilder.build();
    this.methods = builder.methodBuilder.build();
    this.properties = builder.propertyBuilder.build();
    this.innerTypes = builder.innerTypesBuilder.build();
  }

  /**
   * Builds the generated execute method whose body is an anonymous Statement running
   * executeStatements in order at the given location.
   */
  private static Method execute(final AnonymousClass node, TypeInfo classType, final Location loc,
      final List<AstNode> executeStatements) {
    // Create staticStatement block to enclose executeStatements
    Statement staticStatement = new Statement(node) {
      @Override
      public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Visits the statements directly, without pushing this wrapper onto the scope.
        for (AstNode statement : executeStatements) {
          statement.traverse(visitor, scope);
        }
      }

      @Override
      public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The pseudo block is popped in finally, so the scope stays balanced if a statement's
        // validation throws.
        scope.pushAnonymousPseudoBlock();
        try {
          for (AstNode statement : executeStatements) {
            statement.validate(symbols, scope);

            // The loop does not stop at the first invalid statement, so every statement is still
            // validated.
            if (scope.getErrors().isInvalid(statement)) { // if one is invalid, mark the whole block as invalid
              scope.getErrors().markInvalid(this);
            }
          }
        } finally {
          scope.popAnonymousPseudoBlock();
        }
      }

      @Override
      public void emit(Emitter emitter) {
        // Marks the location as executed once, before any statement is emitted.
        emitter.emitStatementExecuted(loc, false, false);

        // The statements are emitted with proxying switched on.
        emitter.getProxyMethodTable().setProxy(true);

        for (AstNode statement : executeStatements) {
          statement.emit(emitter);
        }

        // Proxying covers only these statements and is switched off again afterwards.
        emitter.getProxyMethodTable().setProxy(false);
      }

      @Override
      public Location getLoc() {
        return loc;
      }
    };

    // Starts from the class's own modifiers and adds EXPLICIT_STATEMENT_EXECUTED and STATIC, which
    // makes execute static.
    ModifierGroup newModifiers = classType.getModifiers().copy()
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC).build();

    // The method returns void, belongs to classType and is flagged as internally generated.
    return MethodFactory.create(node, StandardMethodInfo.builder().setDefiningType(classType)
        .setReturnType(TypeInfos.VOID).setName("execute").setModifiers(newModifiers)
        .setGenerated(Generated.INTERNAL), staticStatement);
  }

  public static AnonymousClassMembers create(
      AnonymousClass node,
      Errors errors,
      SourceFile source,
      TypeInfo classType,
      CompilationUnit.AnonymousBlockUnit body) {
    AnonymousClassMembers.Builder builder = new AnonymousClassMembers.Builder(errors, source, node);

    // Null entries in the parsed members are skipped before dispatch.
    for (BlockMember member : AstNodes.filterNotNull(body.members)) {
      member._switch(builder);
    }

    // add special execute method to hold statements
    builder.methodBuilder.add(execute(node, classType, Locations.ANONYMOUS_BLOCK, builder.statementBuilder.build()));


    // Execute has been appended even when the statement list is empty, so the method list always
    // has at least one entry, with execute last.
    return new AnonymousClassMembers(builder);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("fields", fields)
        .add("methods", methods)
        .add("properties", properties)
        .add("innerTypes", innerTypes)
        .toString();
  }

  public List<Field> getFields() {
    return fields;
  }

  public List<Method> getMethods() {
    return methods;
  }

  public List<Property> getProperties() {
    return properties;
  }

  public List<Compilation> getInnerTypes() {
    return innerTypes;
  }
}
