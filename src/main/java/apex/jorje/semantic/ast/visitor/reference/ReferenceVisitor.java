package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the external dependencies of an error-free user unit: the user types, SObjects and
 * their fields it refers to, each once per location and kind of reference. It visits every node.
 */
public class ReferenceVisitor extends AstVisitor<SymbolScope> {
    private final TypeInfo referencingType;
    private final SymbolResolver symbols;
    private final Set<ExternalDependency> references;

    public ReferenceVisitor(TypeInfo referencingType, SymbolResolver symbols) {
        this.referencingType = referencingType;
        this.symbols = symbols;
        this.references = new LinkedHashSet<>();
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public void visitEnd(ReferenceExpression node, SymbolScope scope) {
        throw new UnsupportedOperationException("TODO: record the node through"
                + " SObjectReferenceUtil.addSObjectTypeIfStaticReference and each of its variables through"
                + " VariableReferenceUtil.variableVisit; likewise add visits recording the types of method calls,"
                + " new and type references, SOQL/SOSL objects, pages (UntypedExternalDependency) and the SObject"
                + " types of DML statements (ReferenceInfo.INSERT...)");
    }

    /**
     * Records a dependency on type when it counts as a relationship (ReferencedTypeVisitor) and is
     * not the referencing type itself.
     */
    void checkAndAddVariableRelationship(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        if (type.accept(ReferencedTypeVisitor.get()) && !TypeInfoEquivalence.isEquivalent(type, referencingType)) {
            references.add(TypedExternalDependency.create(type, loc, referenceInfo));
        }
    }

    /**
     * The DML operation that a reference to the SObject field edits, or null when it edits none.
     */
    DmlOperation isEditable(Variable variable, boolean isStore) {
        throw new UnsupportedOperationException("TODO: tell which DML operation the reference to the SObject field"
                + " takes part in when it is stored (isStore), null for none");
    }

    public List<ExternalDependency> getReferences() {
        return ImmutableList.copyOf(references);
    }

    /**
     * The Apex names of the types this unit depends on, whose errors make it invalid too.
     */
    public Set<String> calculateReferencesForErrorPropagation() {
        ImmutableSet.Builder<String> names = ImmutableSet.builder();
        for (ExternalDependency reference : references) {
            if (reference instanceof TypedExternalDependency) {
                names.add(((TypedExternalDependency) reference).getTypeInfo().getApexName());
            }
        }
        return names.build();
    }

    public TypeInfo getReferencingType() {
        return referencingType;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }
}
