/*
 * Builds the methods a class gets without declaring them, from the user methods and static
 * statements passed in. createMethods produces zero, one or two methods and stores them with
 * setMethods; traverse then visits that list.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The methods the compiler adds to a class: a public no-argument constructor when the class
 * declares none (its preamble runs the instance statements), and the static initializer running
 * the static statements when there are any. They are made by createMethods, once the class's own
 * methods are resolved.
 */
public class UserClassMethods extends GeneratedMethods {
  private final List<Method> userMethods;
  private final List<Statement> staticStatements;

  UserClassMethods(AstNode definingNode, List<Method> userMethods, List<Statement> staticStatements) {
    super(definingNode);
    this.userMethods = userMethods;
    this.staticStatements = staticStatements;
  }

  public void createMethods() {
    AstNode definingNode = getDefiningNode();
    TypeInfo type = getDefiningType();
    ImmutableList.Builder<Method> builder = ImmutableList.builder();
    // Any user constructor, whatever its parameters, prevents the default one. The default is
    // named after the type, is public, has generation kind USER, and has an empty block with no
    // location as its body.
    if (userMethods.stream().noneMatch(method -> method.getMethodInfo().isConstructor())) {
      builder.add(MethodFactory.create(definingNode,
          StandardMethodInfo.builder()
              .setDefiningType(type)
              .setConstructor()
              .setName(type.getCodeUnitDetails().getName())
              .setModifiers(ModifierGroup.builder().setLoc(definingNode.getLoc()).addModifiers(ModifierTypeInfos.PUBLIC).build())
              .setGenerated(Generated.USER),
          BlockStatement.builder()
              .setDefiningNode(definingNode)
              .setStmnt(new Stmnt.BlockStmnt(Locations.NONE, ImmutableList.of()))
              .build()));
    }
    // An empty static statement list adds no static initializer at all.
    if (!staticStatements.isEmpty()) {
      // The copy is fixed, so the MultiStatement's children and the emit lambda below work on the
      // same list.
      List<AstNode> statements = ImmutableList.copyOf(staticStatements);
      builder.add(MethodFactory.create(definingNode,
          StandardMethodInfo.builder()
              .setDefiningType(type)
              .setName(AsmMethod.STATIC_INIT)
              .setReturnType(TypeInfos.VOID)
              .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.STATIC).build())
              .setGenerated(Generated.INTERNAL),
          new MultiStatement(definingNode, Locations.NONE, statements, emitter -> {
            // Statements are emitted in list order, which is source order as sorted by
            // UserClassMembers.
            for (AstNode statement : statements) {
              statement.emit(emitter);
            }
          })));
    }
    setMethods(builder.build());
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // visitEnd runs even when visit returns false; only the children are skipped.
    if (visitor.visit(this, scope)) {
      TypeEmit.traverse(visitor, scope, getMethods());
    }
    visitor.visitEnd(this, scope);
  }
}
