/*
 * Sorts the members of a type body once, at construction, into read-only lists for the compilation
 * that owns them. create makes a single-use Builder and hands it each non-null member in order.
 * The Builder's _case methods, picked by member kind, append to the matching list builders. Fields
 * and properties also add a declaration statement, which goes to the static or the instance list
 * by its STATIC modifier. The private constructor then freezes every list, so nothing can be added
 * after create returns.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Sorts the body of a class or interface into fields, properties, methods and inner types, and
 * its statements (field and property initializations, initializer blocks) into instance and
 * static statements, each kept in source order. Interface methods get the implicit modifiers.
 */
final class UserClassMembers {
  private final List<Field> fields;
  private final List<Property> properties;
  /**
   * Holds the same Field and Property objects as fields and properties, interleaved in declaration
   * order.
   */
  private final List<AstNode> fieldsAndProperties;
  private final List<Method> methods;
  private final List<Compilation> innerTypes;
  private final List<Statement> instanceStatements;
  private final List<Statement> staticStatements;

  private UserClassMembers(Builder builder) {
    this.fields = builder.fields.build();
    this.properties = builder.properties.build();
    this.fieldsAndProperties = builder.fieldsAndProperties.build();
    this.methods = builder.methods.build();
    this.innerTypes = builder.innerTypes.build();
    this.instanceStatements = builder.instanceStatements.build();
    this.staticStatements = builder.staticStatements.build();
  }

  /**
   * When implicitMethodModifiers is empty, each method keeps only its declared modifiers.
   * UserInterface passes ABSTRACT plus a visibility here.
   */
  static UserClassMembers create(Compilation node, Errors errors, SourceFile source, List<BlockMember> members,
      ModifierTypeInfo... implicitMethodModifiers) {
    Builder builder = new Builder(node, errors, source, implicitMethodModifiers);
    // Null entries are skipped. _switch calls back the Builder's _case overload that matches the
    // member's kind.
    for (BlockMember member : AstNodes.filterNotNull(members)) {
      member._switch(builder);
    }
    // Must follow the loop: the constructor calls build() on each list builder, and members
    // visited later would be lost.
    return new UserClassMembers(builder);
  }

  List<Field> getFields() {
    return fields;
  }

  List<Property> getProperties() {
    return properties;
  }

  /**
   * The fields and properties in source order, so that a name declared twice is refused at its
   * later declaration.
   */
  List<AstNode> getFieldsAndProperties() {
    return fieldsAndProperties;
  }

  List<Method> getMethods() {
    return methods;
  }

  List<Compilation> getInnerTypes() {
    return innerTypes;
  }

  List<Statement> getInstanceStatements() {
    return instanceStatements;
  }

  List<Statement> getStaticStatements() {
    return staticStatements;
  }

  /**
   * Collects members into ImmutableList builders that stay open until UserClassMembers freezes
   * them. node is the owner of every AST node created here.
   */
  private static class Builder implements BlockMember.SwitchBlock {
    private final Compilation node;
    private final Errors errors;
    private final SourceFile source;
    private final ModifierTypeInfo[] implicitMethodModifiers;
    private final ImmutableList.Builder<Field> fields = ImmutableList.builder();
    private final ImmutableList.Builder<Property> properties = ImmutableList.builder();
    private final ImmutableList.Builder<AstNode> fieldsAndProperties = ImmutableList.builder();
    private final ImmutableList.Builder<Method> methods = ImmutableList.builder();
    private final ImmutableList.Builder<Compilation> innerTypes = ImmutableList.builder();
    private final ImmutableList.Builder<Statement> instanceStatements = ImmutableList.builder();
    private final ImmutableList.Builder<Statement> staticStatements = ImmutableList.builder();

    private Builder(Compilation node, Errors errors, SourceFile source, ModifierTypeInfo[] implicitMethodModifiers) {
      this.node = node;
      this.errors = errors;
      this.source = source;
      this.implicitMethodModifiers = implicitMethodModifiers;
    }

    /**
     * The declaration's own modifiers pick the list; for example, "static Integer x = 1;" goes to
     * the static statements and "Integer y = 2;" to the instance statements.
     */
    private void addStatement(FieldDeclarationStatements statement) {
      (statement.getModifiers().has(ModifierTypeInfos.STATIC) ? staticStatements : instanceStatements)
          .add(statement);
    }

    @Override
    public void _case(BlockMember.StmntBlockMember x) {
      // Converts the parsed initializer statement into a semantic node owned by node, kept in
      // order with the field and property statements.
      instanceStatements.add(AstNodes.get().create(node, x.stmnt));
    }

    @Override
    public void _case(BlockMember.StaticStmntBlockMember x) {
      staticStatements.add(AstNodes.get().create(node, x.stmnt));
    }

    @Override
    public void _case(BlockMember.FieldMember field) {
      // The statement is recorded before the Field objects, so its place among initializer blocks
      // follows the source.
      addStatement(AstNodes.get().create(node, field.variableDecls));
      // One declaration can name several variables, for example "Integer a, b;", which yields one
      // Field per variable, all appended in that order.
      List<Field> declared = FieldFactory.createFields(node, field.variableDecls);
      fields.addAll(declared);
      fieldsAndProperties.addAll(declared);
    }

    @Override
    public void _case(BlockMember.MethodMember method) {
      MethodDecl decl = method.methodDecl;
      // With implicit modifiers, a new group is built at the method name's location from
      // EXPLICIT_STATEMENT_EXECUTED, then the implicit ones, then the declared ones. For example,
      // "void run();" in a global interface gets ABSTRACT and GLOBAL.
      methods.add(implicitMethodModifiers.length == 0
          ? MethodFactory.createUserMethod(node, decl)
          : MethodFactory.createUserMethod(node, ModifierGroup.builder()
              .setLoc(decl.name.getLoc())
              .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
              .addModifiers(implicitMethodModifiers)
              .addAstModifiers(decl.modifiers)
              .build(), decl));
    }

    @Override
    public void _case(BlockMember.PropertyMember property) {
      // A property member without a declaration adds nothing at all: no statement and no Property.
      if (property.propertyDecl != null) {
        addStatement(AstNodes.get().create(node, property));
        Property declared = AstNodes.get().create(errors, node, property.propertyDecl);
        properties.add(declared);
        fieldsAndProperties.add(declared);
      }
    }

    @Override
    public void _case(BlockMember.InnerClassMember innerClass) {
      // Each inner class, interface or enum body is rewrapped as a compilation unit of its own
      // kind, so addInnerType can build it as a full Compilation.
      addInnerType(innerClass.body.name, CompilationUnit._ClassDeclUnit(innerClass.body));
    }

    @Override
    public void _case(BlockMember.InnerInterfaceMember innerInterface) {
      addInnerType(innerInterface.body.name, CompilationUnit._InterfaceDeclUnit(innerInterface.body));
    }

    @Override
    public void _case(BlockMember.InnerEnumMember innerEnum) {
      addInnerType(innerEnum.body.name, CompilationUnit._EnumDeclUnit(innerEnum.body));
    }

    /**
     * Only a top-level type has inner types; one in an inner type is reported and left out.
     */
    private void addInnerType(Identifier name, CompilationUnit unit) {
      // A non-null enclosing type means node is itself an inner type; the error is reported at the
      // nested type's name.
      if (node.getDefiningType().getEnclosingType() != null) {
        errors.markInvalid(node, name.getLoc(),
            I18nSupport.getLabel("inner.type.has.inner.type", node.getDefiningType()));
      } else {
        innerTypes.add(AstNodes.get().create(errors, source, node, unit));
      }
    }
  }
}
