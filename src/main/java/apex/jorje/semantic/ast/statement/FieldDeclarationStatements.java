/*
 * Represents one declaration statement that introduces several fields of a single shared type. The
 * constructor turns the parsed declarators that pass VARIABLE_DECLS_FILTER into FieldDeclaration
 * children. It also builds a modifier group holding the explicit-statement-executed marker plus
 * the source modifiers. Validation resolves the type and stops at the first problem: a missing
 * type reference, an unresolved type, void in newer versions, or an invisible type. Only after
 * these checks pass are the modifiers and each declarator validated. Emission emits the
 * declarators in source order, and getType works only after validation has set the type.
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
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibilityUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.MoreLists;

import java.util.List;

public class FieldDeclarationStatements extends Statement {
    private final TypeRef typeRef; // may be null; reported as invalid during validation
    private final Location loc;
    private final List<FieldDeclaration> declarations;
    private final ModifierGroup modifiersInfo;
    private final ModifierNode modifiers;

    /**
     * Resolved declared type; it stays null until validate performs the lookup, and it is never
     * set when typeRef is null.
     */
    private TypeInfo type;

    public FieldDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
        super(definingNode);

        this.typeRef = stmnt.variableDecls.type;
        this.loc = Locations.from(stmnt);
        // Each child gets this statement as its defining node. The raw declarator count is only a
        // size hint, because filtered-out declarators shorten the list.
        this.declarations = stmnt.variableDecls.decls.stream()
                .filter(AstNodes.VARIABLE_DECLS_FILTER)
                .map(d -> new FieldDeclaration(this, d))
                .collect(MoreLists.toImmutableList(stmnt.variableDecls.decls.size()));

        // The statement-executed marker is added first, then the modifiers written in source.
        this.modifiersInfo = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(stmnt.variableDecls.modifiers)
                .build();

        this.modifiers = new ModifierNode(this, modifiersInfo);
    }

    public TypeRef getTypeName() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are traversed only when visit returns true, but visitEnd always runs.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            for (FieldDeclaration fieldDeclaration : declarations) {
                fieldDeclaration.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        if (typeRef == null) {
            errors.markInvalid(this);
            return;
        }

        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);

        // This type must be resolved
        if (!type.isResolved()) {
            errors.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Void is rejected only when the code unit's version is V168 or later; older versions let
        // a void field through.
        if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID)
                && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        // Visibility
        if (!VisibilityUtil.isTypeSfdcOnlyVisible(symbols, getDefiningType(), type) || !Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type,
                Visibility.ReferencedFromTestMethod.NO,
                Visibility.CheckGenericTypeArguments.YES)) {
            // Reached when either the SFDC-only visibility check or the ordinary visibility check,
            // which also covers generic type arguments, fails.
            errors.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Modifiers and declarators are validated only once the type has resolved and passed every
        // check, so getType already holds a value while they run.
        modifiers.validate(symbols, scope);

        for (FieldDeclaration fieldDeclaration : declarations) {
            fieldDeclaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (FieldDeclaration decl : declarations) {
            decl.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public TypeInfo getType() {
        // type is assigned only in validate, so calling this earlier trips the assert when
        // assertions are enabled.
        assert type != null;
        return type;
    }

    public List<FieldDeclaration> getDeclarations() {
        return declarations;
    }

    public ModifierGroup getModifiers() {
        return modifiersInfo;
    }
}
