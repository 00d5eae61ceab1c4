/*
 * Holds one variable named in a declaration statement, with its optional initializer and a store
 * node that writes into the variable. The LocalInfo is built only by createLocal, which validate
 * calls using the type the parent statement resolved. getLoc, emit and traversal with a symbol
 * scope therefore need validation to have run first. While the initializer is traversed or
 * validated, the innermost variable scope has this local set as its current declaration, and that
 * is cleared before the store is handled. Emission pushes the initializer value, or null, then
 * runs the store.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.PolymorphicTypes;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

import org.objectweb.asm.Opcodes;

public class VariableDeclaration extends Statement {
  private final Identifier name;
  private final Expression store;
  private final Expression assignment;
  private final VariableDeclarationStatements declarations;

  private LocalInfo localInfo;

  public VariableDeclaration(VariableDeclarationStatements declarations, VariableDecl variable) {
    super(declarations);
    this.declarations = declarations;

    this.name = variable.name;

    // The store reuses the ordinary variable-write path by targeting an unqualified reference to
    // this variable's own name.
    Expr expr = JadtFactory.variableExpr(Optional.empty(), variable.name);
    this.store = AstNodes.get().createStore(this, expr);
    // A missing initializer becomes the shared Expression.NOOP, which validate and emit test by
    // identity.
    this.assignment =
        variable
            .assignment
            .map(x -> AstNodes.get().create(this, x))
            .orElse(Expression.NOOP);
  }

  public TypeRef getTypeNameUsed() {
    return declarations.getTypeName();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T parentScope) {
    if (visitor.visit(this, parentScope)) {
      if (parentScope instanceof SymbolScope) {
        SymbolResolver symbols = ((SymbolScope) parentScope).getSymbols();

        // Only a scope that carries symbols can mark the declaration; other scopes just traverse
        // the initializer.
        symbols.variables().peek().setDeclaration(localInfo);
        assignment.traverse(visitor, parentScope);
        symbols.variables().peek().clearDeclaration();
      } else {
        assignment.traverse(visitor, parentScope);
      }

      // The store comes after the initializer, the same order emit uses.
      store.traverse(visitor, parentScope);
    }
    visitor.visitEnd(this, parentScope);
  }

  /**
   * Declares the local first (its statement has resolved the type), so the initializer and the
   * statements after it see it.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    createLocal(scope);
    // The declaration mark covers only the initializer and is cleared before the store is
    // validated.
    symbols.variables().peek().setDeclaration(localInfo);
    assignment.validate(symbols, scope);
    symbols.variables().peek().clearDeclaration();
    store.validate(symbols, scope);
    scope
        .getErrors()
        .addIfError(
            this,
            name.getLoc(),
            IdentifierValidator.get()
                .validate(
                    getDefiningType(),
                    name.getValue(),
                    IdentifierValidator.Type.VARIABLE,
                    false,
                    false));

    // Stops before the assignability check, which would otherwise compare against an invalid
    // initializer or store.
    if (scope.getErrors().isInvalid(assignment, store)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    if (assignment != Expression.NOOP) {
      // Runs only with an initializer, and marks this node invalid with a message naming both the
      // initializer type and the declared type.
      if (!PolymorphicTypes.isAssignable(getDefiningType(), assignment, declarations.getType())) {
        scope
            .getErrors()
            .markInvalid(
                this,
                I18nSupport.getLabel("illegal.assignment", assignment.getType(), declarations.getType()));
      }
    }
  }

  @Override
  public void emit(Emitter emitter) {
    emitter.emitStatementExecuted(localInfo.getLoc(), true, false);
    if (assignment != Expression.NOOP) {
      assignment.emit(emitter);
      // Converts or casts the initializer result to the local's declared type before the store.
      TypeConversion.emitOrCheckCast(
          localInfo.getLoc(), emitter, assignment.getType(), localInfo.getType());
    } else {
      // A declaration without an initializer still stores a value; for example, `Integer x;`
      // stores null into x.
      emitter.emit(localInfo.getLoc(), Opcodes.ACONST_NULL);
    }
    store.emit(emitter);
  }

  @Override
  public Location getLoc() {
    // localInfo is null until createLocal has run.
    return localInfo.getLoc();
  }

  public void createLocal(SymbolScope scope) {
    // Each variable gets its own copy of the statement's shared modifiers, located at its own
    // name.
    ModifierGroup myModifiers = declarations.getModifiers().copy().setLoc(name.getLoc()).build().resolve();

    localInfo =
        LocalInfo.builder()
            .setName(name)
            .setDefiningType(getDefiningType())
            .setType(declarations.getType())
            .setModifiers(myModifiers)
            .build();

    // Any error reported when adding the local to the current variable scope is recorded against
    // this node at the name.
    scope
        .getErrors()
        .addIfError(this, name.getLoc(), scope.getSymbols().variables().add(localInfo));
  }

  public LocalInfo getLocalInfo() {
    return localInfo;
  }

  public Expression getAssignment() {
    return assignment;
  }

  public TypeInfo getTypeInfoUsed() {
    return declarations.getType();
  }
}
