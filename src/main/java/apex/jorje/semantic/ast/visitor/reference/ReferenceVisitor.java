package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewKeyValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.ReferenceContext;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the external dependencies of an error-free user unit: the user types, SObjects and
 * their fields it refers to, each once per location and kind of reference, and the pages it names.
 * Types are recorded where they are declared (variables, fields, parameters, return types, parents,
 * catch and when types), created, cast to, queried or called on; a DML statement or DML method
 * records the SObject type of its records with its operation. It visits every node.
 */
public class ReferenceVisitor extends AstVisitor<SymbolScope> {
    private static final Map<DmlOperation, ReferenceInfo> DML_REFERENCES = Maps.immutableEnumMap(
            ImmutableMap.<DmlOperation, ReferenceInfo>builder()
                    .put(DmlOperation.INSERT, ReferenceInfo.INSERT)
                    .put(DmlOperation.UPDATE, ReferenceInfo.UPDATE)
                    .put(DmlOperation.UPSERT, ReferenceInfo.UPSERT)
                    .put(DmlOperation.DELETE, ReferenceInfo.DELETE)
                    .put(DmlOperation.UNDELETE, ReferenceInfo.UNDELETE)
                    .put(DmlOperation.MERGE, ReferenceInfo.MERGE)
                    .build());

    private final TypeInfo referencingType;
    private final SymbolResolver symbols;
    private final Set<ExternalDependency> references;
    /**
     * The operations of the DML statements and DML method calls being visited, innermost first.
     */
    private final Deque<DmlOperation> dmlOperations = new ArrayDeque<>();

    public ReferenceVisitor(TypeInfo referencingType, SymbolResolver symbols) {
        this.referencingType = referencingType;
        this.symbols = symbols;
        this.references = new LinkedHashSet<>();
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    /**
     * The qualifier of a reference: a static SObject type it names, and the variables it goes
     * through, each read.
     */
    @Override
    public void visitEnd(ReferenceExpression node, SymbolScope scope) {
        SObjectReferenceUtil.get().addSObjectTypeIfStaticReference(node, this);
        List<Variable> variables = node.getVariables();
        for (int i = 0; i < variables.size(); i++) {
            addVariable(variables.get(i), node, ReferenceType.LOAD, i > 0 && isRelationship(variables.get(i - 1)), false);
        }
    }

    /**
     * The last variable of a reference, read or written.
     */
    @Override
    public void visitEnd(VariableExpression node, SymbolScope scope) {
        if (node.getVariable() != null) {
            ReferenceContext context = node.getReferenceContext();
            List<Variable> qualifiers = context.getVariables();
            boolean viaForeignKey = context.getDottedExpression() == Expression.NOOP
                    && !qualifiers.isEmpty() && isRelationship(qualifiers.get(qualifiers.size() - 1));
            addVariable(node.getVariable(), context, node.getReferenceType(), viaForeignKey, true);
        }
    }

    private void addVariable(Variable variable, ReferenceContext context, ReferenceType referenceType,
            boolean viaForeignKey, boolean isLast) {
        if (TypeInfoEquivalence.isEquivalent(variable.getDefiningType(), symbols.getPageTypeInfo())) {
            references.add(UntypedExternalDependency.create(UntypedExternalDependency.DependencyType.PAGE,
                    variable.getName(), variable.getLoc()));
        } else {
            VariableReferenceUtil.get().variableVisit(this, variable, context, referenceType, viaForeignKey, isLast);
        }
    }

    /**
     * An SObject field holding a record: what follows it is reached through its foreign key.
     */
    private static boolean isRelationship(Variable variable) {
        return variable.getDefiningType().getBasicType() == BasicType.SOBJECT
                && variable.getType().getBasicType() == BasicType.SOBJECT;
    }

    @Override
    public boolean visit(MethodCallExpression node, SymbolScope scope) {
        node.getMethod().map(MethodInfo::getDmlOperation).ifPresent(dmlOperations::push);
        return true;
    }

    /**
     * The type defining the method; for a DML method also the SObject type of its records.
     */
    @Override
    public void visitEnd(MethodCallExpression node, SymbolScope scope) {
        node.getMethod().ifPresent(method -> {
            addType(method.getDefiningType(), node.getLoc());
            if (method.getDmlOperation() != null) {
                dmlOperations.pop();
                if (!node.getInputParameters().isEmpty()) {
                    addRecords(node.getInputParameters().get(0), method.getDmlOperation(), node.getLoc());
                }
            }
        });
    }

    @Override
    public boolean visit(DmlStatement node, SymbolScope scope) {
        dmlOperations.push(node.getOperation());
        return true;
    }

    @Override
    public void visitEnd(DmlStatement node, SymbolScope scope) {
        dmlOperations.pop();
        addRecords(node.getRecords(), node.getOperation(), node.getLoc());
    }

    /**
     * The SObject type of the record or records a DML operation works on.
     */
    private void addRecords(Expression records, DmlOperation operation, Location loc) {
        TypeInfo type = records.getType();
        TypeInfo rowType = CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type) : type;
        checkAndAddVariableRelationship(rowType, loc, DML_REFERENCES.get(operation));
    }

    @Override
    public void visitEnd(NewObjectExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    /**
     * The new object's type and, for an SObject, the fields its name = value pairs write.
     */
    @Override
    public void visitEnd(NewKeyValueObjectExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
        if (node.getType().getBasicType() == BasicType.SOBJECT) {
            node.getFields().forEach(field -> VariableReferenceUtil.get()
                    .handleSObjectFieldReferences(this, field, ReferenceType.STORE, false, true));
        }
    }

    @Override
    public void visitEnd(NewListInitExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(NewListLiteralExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(NewSetInitExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(NewSetLiteralExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(NewMapInitExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(NewMapLiteralExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(CastExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(SoqlExpression node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    /**
     * The SObjects a search returns.
     */
    @Override
    public void visitEnd(SoslExpression node, SymbolScope scope) {
        node.getSearch().returning.ifPresent(returning -> returning.exprs.forEach(expr -> {
            TypeInfo type = symbols.lookupTypeInfoIdentifiers(referencingType, ImmutableList.<Identifier>of(expr.name));
            if (type.isResolved()) {
                addType(type, expr.name.getLoc());
            }
        }));
    }

    @Override
    public void visitEnd(VariableDeclarationStatements node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(Field node, SymbolScope scope) {
        addType(node.getFieldInfo().getType(), node.getLoc());
    }

    @Override
    public void visitEnd(Parameter node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(Method node, SymbolScope scope) {
        addType(node.getMethodInfo().getReturnType(), node.getLoc());
    }

    @Override
    public void visitEnd(CatchBlockStatement node, SymbolScope scope) {
        addType(node.getVariable().getType(), node.getLoc());
    }

    @Override
    public void visitEnd(TypeWhenBlock node, SymbolScope scope) {
        addType(node.getType(), node.getLoc());
    }

    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        addParents(node);
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        addParents(node);
    }

    @Override
    public void visitEnd(UserTrigger node, SymbolScope scope) {
        TypeInfo type = node.getDefiningType();
        addType(type.getCodeUnitDetails().getTriggerType().resolve(symbols, type), node.getLoc());
    }

    private void addParents(Compilation node) {
        TypeInfo superType = node.getDefiningType().parents().superType();
        if (superType != null) {
            addType(superType, node.getLoc());
        }
        node.getDefiningType().parents().immediateInterfaces().forEach(type -> addType(type, node.getLoc()));
    }

    /**
     * Records a type and the type arguments it is made of (List&lt;Foo&gt; refers to Foo); a
     * generic type counts by its unreified root. The unit's own inner types are not external.
     */
    private void addType(TypeInfo type, Location loc) {
        TypeInfo root = GenericTypeInfoUtil.getRootType(type);
        if (!TypeInfoEquivalence.isEquivalent(TypeInfoUtil.getTopLevel(root), referencingType)) {
            checkAndAddVariableRelationship(root, loc, ReferenceInfo.empty());
        }
        for (TypeInfo argument : type.getTypeArguments()) {
            addType(argument, loc);
        }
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
     * The DML operation that a reference to the SObject field edits, or null when it edits none: a
     * field read inside the records of a DML statement or DML method call gives the records of its
     * operation; a field written gives none, as the record is edited only in memory.
     */
    DmlOperation getEditingDmlOperation(Variable variable, boolean isStore) {
        return isStore ? null : dmlOperations.peek();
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
