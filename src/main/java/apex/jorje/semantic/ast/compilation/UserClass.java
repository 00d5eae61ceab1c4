package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.statement.Statement;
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

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Compilation unit for a class, top-level or inner. Its instance statements (field and property
 * initializations, initializer blocks) run at the start of every constructor; its static
 * statements run in the static initializer that UserClassMethods adds.
 */
public class UserClass extends Compilation {
  private final Errors errors;
  private final Location loc;
  private final TypeInfo classType;
  private final UserClassMembers members;
  private final ConstructorPreamble preamble;
  private final UserClassMethods classMethods;
  private final UserExceptionMethods exceptionMethods;
  private final BridgeMethodCreator bridges;
  private final AdditionalInfo additionalInfo;

  /**
   * parent is the node of the enclosing type; null for a top-level class.
   */
  public UserClass(Errors errors, SourceFile source, AstNode parent, CompilationUnit.ClassDeclUnit unit) {
    this.errors = errors;
    this.loc = unit.body.name.getLoc();
    this.classType = StandardTypeInfoImpl.builder()
        .setViaSource(source, parent == null ? null : parent.getDefiningType(), unit)
        .setTypeArguments(ArgumentTypeCalculator.get().toArgumentTypes(errors, this, unit.body.typeArguments))
        .build();
    this.members = UserClassMembers.create(this, errors, source, unit.body.members);
    this.preamble = new ConstructorPreamble(this, members.getInstanceStatements());
    this.classMethods = new UserClassMethods(this, members.getMethods(), members.getStaticStatements());
    this.exceptionMethods = new UserExceptionMethods(this);
    this.bridges = new BridgeMethodCreator(this);
    this.additionalInfo =
        AdditionalInfo.builder().setDefiningNode(this).setProperties(members.getProperties()).build();
  }

  /**
   * Order matters to the member pass: the class's own methods are resolved before
   * UserClassMethods looks for a declared constructor.
   */
  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    scope.push(this);
    try {
      if (visitor.visit(this, scope)) {
        TypeEmit.traverse(visitor, scope, members.getInnerTypes(), members.getFieldsAndProperties());
        preamble.traverse(visitor, scope);
        TypeEmit.traverse(visitor, scope, members.getMethods());
        classMethods.traverse(visitor, scope);
        exceptionMethods.traverse(visitor, scope);
        bridges.traverse(visitor, scope);
        additionalInfo.traverse(visitor, scope);
      }
      visitor.visitEnd(this, scope);
    } finally {
      scope.pop(this);
    }
  }

  /**
   * The instance statements are validated before the methods, since constructors check them;
   * the bridge methods are made here, once the methods are known.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);
    try {
      if (scope.getErrors().isInvalid(this)) {
        return;
      }
      scope.getErrors().addIfError(this, CompilationUtil.validateHasTopLevelModifiers(this));
      additionalInfo.validate(symbols, scope);
      preamble.validate(symbols, scope);
      TypeEmit.validate(symbols, scope,
          members.getInnerTypes(), members.getFields(), members.getProperties(), members.getMethods());
      classMethods.validate(symbols, scope);
      exceptionMethods.validate(symbols, scope);
      bridges.createMethods(symbols);
      bridges.validate(symbols, scope);
    } finally {
      scope.pop(this);
    }
  }

  /**
   * Methods are emitted in EmitOrder, then the bridges, fields, properties and inner types.
   */
  @Override
  public void emit(Emitter emitter) {
    List<Method> methods = Stream.of(members.getMethods(), classMethods.getMethods(), exceptionMethods.getMethods())
        .flatMap(List::stream)
        .sorted(EmitOrder.get())
        .collect(Collectors.toList());
    TypeEmit.emit(this, errors, emitter, CompilationOutput.builder(classType), additionalInfo, typeEmitter -> {
      TypeEmit.emit(typeEmitter, methods);
      bridges.emit(typeEmitter);
      TypeEmit.emit(typeEmitter, members.getFields(), members.getProperties());
    }, members.getInnerTypes());
  }

  /**
   * The instance statements, run by the constructors.
   */
  public List<Statement> getStatements() {
    return members.getInstanceStatements();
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
    return MoreObjects.toStringHelper(this).add("classType", classType).toString();
  }
}
