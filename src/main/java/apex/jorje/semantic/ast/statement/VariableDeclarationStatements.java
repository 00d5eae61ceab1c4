/*
 * Models a declaration statement whose single type and modifier list are shared by one or more
 * declared variables. The constructor builds a modifier group from EXPLICIT_STATEMENT_EXECUTED
 * plus the source modifiers, and makes a VariableDeclaration for each declaration the filter
 * keeps. Validation resolves the type once and rejects a missing, unresolved, void (from V168) or
 * invisible type. Only then does it validate the modifiers and each variable in source order; the
 * children read the resolved type through getType and the shared modifiers through getModifiers.
 * Emission runs the declarations in source order.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibilityUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.MoreLists;

import java.util.List;

public class VariableDeclarationStatements extends Statement {
  private final TypeRef typeRef;
  private final Location loc;
  private final List<VariableDeclaration> declarations;
  private final ModifierGroup modifierInfo;
  private final ModifierNode modifiers;

  private TypeInfo type;

  public VariableDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
    super(definingNode);

    this.typeRef = stmnt.variableDecls.type;
    this.loc = Locations.from(stmnt);
    this.modifierInfo =
        ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(stmnt.variableDecls.modifiers)
            .build();
    this.declarations =
        stmnt.variableDecls.decls.stream()
            .filter(AstNodes.VARIABLE_DECLS_FILTER)
            .map(x -> new VariableDeclaration(this, x))
            .collect(MoreLists.toImmutableList(stmnt.variableDecls.decls.size()));
    this.modifiers = new ModifierNode(this, modifierInfo);
  }

  public TypeRef getTypeName() {
    return typeRef;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      modifiers.traverse(visitor, scope);
      for (VariableDeclaration declaration : declarations) {
        declaration.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    Errors errors = scope.getErrors();

    // A missing type reference marks the node invalid without a message.
    if (typeRef == null) {
      errors.markInvalid(this);
      return;
    }

    // A type already set by resolveType is reused instead of being looked up again.
    if (type == null) {
      type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
    }

    /** Check if the type is fully resolved. */
    if (!type.isResolved()) {
      // Returning here keeps the children from building locals with an unresolved type.
      errors.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
      return;
    }

    // Void is rejected only when this node's version is V168 or later.
    if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID)
        && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
      errors.markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
      return;
    }

    // From V186 on, a type that fails isTypeSfdcOnlyVisible is reported as not visible; earlier
    // versions apply only the general visibility check.
    boolean isTypeSfdcOnly =
        Version.V186.isLessThanOrEqual(VersionUtil.get(this))
            && !VisibilityUtil.isTypeSfdcOnlyVisible(symbols, getDefiningType(), type);
    if (isTypeSfdcOnly
        || !Visibility.isTypeVisible(
            symbols.getAccessEvaluator(),
            getDefiningType(),
            type,
            Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
            Visibility.CheckGenericTypeArguments.YES)) {
      errors.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
      return;
    }

    modifiers.validate(symbols, scope);

    // In-order validation adds each local before the next initializer is checked, so in `Integer a
    // = 1, b = a;` the initializer of b can resolve a.
    for (VariableDeclaration declaration : declarations) {
      declaration.validate(symbols, scope);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    for (VariableDeclaration declaration : declarations) {
      declaration.emit(emitter);
    }
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  public TypeInfo getType() {
    // type is set only by validate or resolveType; the assertion catches an earlier call when
    // assertions are enabled.
    assert type != null;
    return type;
  }

  public List<VariableDeclaration> getDeclarations() {
    return declarations;
  }

  public ModifierGroup getModifiers() {
    return modifierInfo;
  }

  /**
   * Overwrites any earlier type; a missing type reference yields an unresolved placeholder instead
   * of null.
   */
  public void resolveType(SymbolResolver symbols) {
    this.type =
        typeRef == null
            ? UnresolvedTypeInfoFactory.get()
            : symbols.lookupTypeInfo(getDefiningType(), typeRef);
  }
}
